/*
 * Exercises MUnitDeclaration as a plain holder of four MuleFlowNode slots: before-test,
 * after-test, before-suite and after-suite. Each test starts from a fresh declaration and a mocked
 * node made in setUp. The tests check that all slots start null and that each setter is read back
 * by its matching getter. They also check that a later set replaces an earlier one, that the slots
 * do not share storage, and that null can be stored to clear a slot.
 */
package org.mule.datasense.impl.model.annotations.munit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.ast.MuleFlowNode;

@RunWith(MockitoJUnitRunner.class)
public class MUnitDeclarationTest {

    /**
     * Recreated before every test, so values set in one test never reach another.
     */
    private MUnitDeclaration declaration;
    /**
     * The mock has no stubbing; only its identity matters, since the getters must return the same
     * instance that was set.
     */
    private MuleFlowNode mockFlowNode;

    @Before
    public void setUp() {
        declaration = new MUnitDeclaration();
        mockFlowNode = mock(MuleFlowNode.class);
    }

    @Test
    public void testInitialState() {
        // No constructor arguments, so every slot is null until its setter runs.
        assertNull(declaration.getBeforeTestMuleFlowNode());
        assertNull(declaration.getAfterTestMuleFlowNode());
        assertNull(declaration.getBeforeSuiteMuleFlowNode());
        assertNull(declaration.getAfterSuiteMuleFlowNode());
    }

    @Test
    public void testSetAndGetBeforeTestMuleFlowNode() {
        declaration.setBeforeTestMuleFlowNode(mockFlowNode);
        assertEquals(mockFlowNode, declaration.getBeforeTestMuleFlowNode());
    }

    @Test
    public void testSetAndGetAfterTestMuleFlowNode() {
        declaration.setAfterTestMuleFlowNode(mockFlowNode);
        assertEquals(mockFlowNode, declaration.getAfterTestMuleFlowNode());
    }

    @Test
    public void testSetAndGetBeforeSuiteMuleFlowNode() {
        declaration.setBeforeSuiteMuleFlowNode(mockFlowNode);
        assertEquals(mockFlowNode, declaration.getBeforeSuiteMuleFlowNode());
    }

    @Test
    public void testSetAndGetAfterSuiteMuleFlowNode() {
        declaration.setAfterSuiteMuleFlowNode(mockFlowNode);
        assertEquals(mockFlowNode, declaration.getAfterSuiteMuleFlowNode());
    }

    @Test
    public void testOverwriteFlowNodes() {
        MuleFlowNode newMockFlowNode = mock(MuleFlowNode.class);

        // Test overwriting beforeTestMuleFlowNode
        declaration.setBeforeTestMuleFlowNode(mockFlowNode);
        // The second call must replace the first, so the getter returns the newer mock.
        declaration.setBeforeTestMuleFlowNode(newMockFlowNode);
        assertEquals(newMockFlowNode, declaration.getBeforeTestMuleFlowNode());

        // Test overwriting afterTestMuleFlowNode
        declaration.setAfterTestMuleFlowNode(mockFlowNode);
        declaration.setAfterTestMuleFlowNode(newMockFlowNode);
        assertEquals(newMockFlowNode, declaration.getAfterTestMuleFlowNode());

        // Test overwriting beforeSuiteMuleFlowNode
        declaration.setBeforeSuiteMuleFlowNode(mockFlowNode);
        declaration.setBeforeSuiteMuleFlowNode(newMockFlowNode);
        assertEquals(newMockFlowNode, declaration.getBeforeSuiteMuleFlowNode());

        // Test overwriting afterSuiteMuleFlowNode
        declaration.setAfterSuiteMuleFlowNode(mockFlowNode);
        declaration.setAfterSuiteMuleFlowNode(newMockFlowNode);
        assertEquals(newMockFlowNode, declaration.getAfterSuiteMuleFlowNode());
    }

    @Test
    public void testIndependenceOfFlowNodes() {
        // Four separate mocks let a mix-up between setters and getters show as a wrong instance.
        MuleFlowNode beforeTestNode = mock(MuleFlowNode.class);
        MuleFlowNode afterTestNode = mock(MuleFlowNode.class);
        MuleFlowNode beforeSuiteNode = mock(MuleFlowNode.class);
        MuleFlowNode afterSuiteNode = mock(MuleFlowNode.class);

        declaration.setBeforeTestMuleFlowNode(beforeTestNode);
        declaration.setAfterTestMuleFlowNode(afterTestNode);
        declaration.setBeforeSuiteMuleFlowNode(beforeSuiteNode);
        declaration.setAfterSuiteMuleFlowNode(afterSuiteNode);

        assertEquals(beforeTestNode, declaration.getBeforeTestMuleFlowNode());
        assertEquals(afterTestNode, declaration.getAfterTestMuleFlowNode());
        assertEquals(beforeSuiteNode, declaration.getBeforeSuiteMuleFlowNode());
        assertEquals(afterSuiteNode, declaration.getAfterSuiteMuleFlowNode());

        // Ensure that each node is stored separately from the others
        assertNotEquals(beforeTestNode, declaration.getAfterTestMuleFlowNode());
        // Distinct mocks compare unequal, so these checks fail only if one slot returns another
        // slot's node.
        assertNotEquals(beforeTestNode, declaration.getBeforeSuiteMuleFlowNode());
        assertNotEquals(beforeTestNode, declaration.getAfterSuiteMuleFlowNode());
    }

    @Test
    public void testNullAssignment() {
        // Test setting null for each MuleFlowNode
        declaration.setBeforeTestMuleFlowNode(mockFlowNode);
        // Setting null clears a slot that held a node, rather than being ignored.
        declaration.setBeforeTestMuleFlowNode(null);
        assertNull(declaration.getBeforeTestMuleFlowNode());

        declaration.setAfterTestMuleFlowNode(mockFlowNode);
        declaration.setAfterTestMuleFlowNode(null);
        assertNull(declaration.getAfterTestMuleFlowNode());

        declaration.setBeforeSuiteMuleFlowNode(mockFlowNode);
        declaration.setBeforeSuiteMuleFlowNode(null);
        assertNull(declaration.getBeforeSuiteMuleFlowNode());

        declaration.setAfterSuiteMuleFlowNode(mockFlowNode);
        declaration.setAfterSuiteMuleFlowNode(null);
        assertNull(declaration.getAfterSuiteMuleFlowNode());
    }
}
