/*
 * Checks that BaseCompositeAnnotator keeps the annotators it receives as a Stream and hands them
 * back through getAnnotators. Each test builds a composite from mocks: two fixed ones, none, or a
 * thousand generated ones. It then compares the collected result by size and membership through
 * the TestCompositeAnnotator subclass.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class BaseCompositeAnnotatorTest {

  
  @Mock
  private Annotator annotator1;

  @Mock
  private Annotator annotator2;

  private TestCompositeAnnotator compositeAnnotator;

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    // Stream.of reads annotator1 and annotator2 at this point, so both fields must already hold
    // mock instances when the composite is built.
    compositeAnnotator = new TestCompositeAnnotator(Stream.of(annotator1, annotator2));
  }

  @Test
  public void testConstructor() {
    List<Annotator> annotators = compositeAnnotator.getAnnotatorsList();
    assertEquals(2, annotators.size());
    assertTrue(annotators.contains(annotator1));
    assertTrue(annotators.contains(annotator2));
  }

  @Test
  public void testGetAnnotators() {
    Stream<Annotator> annotatorStream = compositeAnnotator.getAnnotators();
    List<Annotator> annotators = annotatorStream.collect(Collectors.toList());
    assertEquals(2, annotators.size());
    assertTrue(annotators.contains(annotator1));
    assertTrue(annotators.contains(annotator2));
  }
  
  @Test
  public void testConstructorWithEmptyStream() {
    TestCompositeAnnotator emptyCompositeAnnotator = new TestCompositeAnnotator(Stream.empty());
    assertTrue(emptyCompositeAnnotator.getAnnotatorsList().isEmpty());
  }

  @Test
  public void testConstructorWithLargeNumberOfAnnotators() {
    int annotatorCount = 1000;
    // Stream.generate never ends by itself; limit caps it at 1000 mocks, and without it collecting
    // the annotators would never finish.
    Stream<Annotator> largeStream = Stream.generate(() -> mock(Annotator.class)).limit(annotatorCount);
    TestCompositeAnnotator largeCompositeAnnotator = new TestCompositeAnnotator(largeStream);
    assertEquals(annotatorCount, largeCompositeAnnotator.getAnnotatorsList().size());
  }

  /**
   * Minimal concrete subclass used only to construct the base class and read its annotators back
   * as a list.
   */
  private static class TestCompositeAnnotator extends BaseCompositeAnnotator {
    public TestCompositeAnnotator(Stream<Annotator> annotators) {
      super(annotators);
    }

    public void annotate() {
      // no-op
    }
    
    /**
     * Calls getAnnotators anew on each call and collects the stream into a list, so the tests can
     * use size and contains on it.
     */
    public List<Annotator> getAnnotatorsList() {
      return getAnnotators().collect(Collectors.toList());
    }
  }
}
