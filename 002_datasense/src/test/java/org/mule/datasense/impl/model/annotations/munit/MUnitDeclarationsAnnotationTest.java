/*
 * Tests MUnitDeclarationsAnnotation, which keeps before/after test and suite flow nodes keyed by
 * the file each node comes from. The key is read from the node through
 * getComponentModel().getMetadata().getFileName(). setUp stubs that chain so the shared mock node
 * reports "testFile.xml". Getters take a node and look up by that node's file name. Storing a node
 * whose file name is empty throws, nodes from different files are kept apart, and a node from the
 * same file replaces the earlier one.
 */
package org.mule.datasense.impl.model.annotations.munit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentMetadataAst;

public class MUnitDeclarationsAnnotationTest {

    private MUnitDeclarationsAnnotation annotation;

    @Mock
    private MuleFlowNode mockMuleFlowNode;

    @Mock
    private ComponentAst mockComponentModel;

    @Mock
    private ComponentMetadataAst mockMetadata;

    @Before
    public void setUp() {
        // Must run before the when calls below, since the @Mock fields are null until initialised
        // and there is no Mockito runner.
        MockitoAnnotations.initMocks(this);
        annotation = new MUnitDeclarationsAnnotation();

        // This chain feeds the file name that MUnitDeclarationsAnnotation uses as the storage key.
        when(mockMuleFlowNode.getComponentModel()).thenReturn(mockComponentModel);
        when(mockComponentModel.getMetadata()).thenReturn(mockMetadata);
        when(mockMetadata.getFileName()).thenReturn(Optional.of("testFile.xml"));
    }

    @Test
    public void testSetAndGetBeforeTestMuleFlowNode() {
        annotation.setBeforeTestMuleFlowNode(mockMuleFlowNode);
        // The node passed to the getter serves only to find its file name, here "testFile.xml",
        // the same key used when storing.
        Optional<MuleFlowNode> result = annotation.getBeforeTestMuleFlowNode(mockMuleFlowNode);
        assertTrue(result.isPresent());
        assertEquals(mockMuleFlowNode, result.get());
    }

    @Test
    public void testSetAndGetAfterTestMuleFlowNode() {
        annotation.setAfterTestMuleFlowNode(mockMuleFlowNode);
        Optional<MuleFlowNode> result = annotation.getAfterTestMuleFlowNode(mockMuleFlowNode);
        assertTrue(result.isPresent());
        assertEquals(mockMuleFlowNode, result.get());
    }

    @Test
    public void testSetAndGetBeforeSuiteMuleFlowNode() {
        annotation.setBeforeSuiteMuleFlowNode(mockMuleFlowNode);
        Optional<MuleFlowNode> result = annotation.getBeforeSuiteMuleFlowNode(mockMuleFlowNode);
        assertTrue(result.isPresent());
        assertEquals(mockMuleFlowNode, result.get());
    }

    @Test
    public void testSetAndGetAfterSuiteMuleFlowNode() {
        annotation.setAfterSuiteMuleFlowNode(mockMuleFlowNode);
        Optional<MuleFlowNode> result = annotation.getAfterSuiteMuleFlowNode(mockMuleFlowNode);
        assertTrue(result.isPresent());
        assertEquals(mockMuleFlowNode, result.get());
    }

    @Test
    public void testGetNonExistentNode() {
        // Do not set any node, so it should return Optional.empty()
        Optional<MuleFlowNode> result = annotation.getBeforeTestMuleFlowNode(mockMuleFlowNode);
        // Nothing was stored under "testFile.xml", so the lookup yields an empty Optional instead
        // of throwing.
        assertFalse(result.isPresent());
    }

    @Test
    public void testMultipleNodesWithDifferentFiles() {
        MuleFlowNode mockMuleFlowNode2 = mock(MuleFlowNode.class);
        when(mockMuleFlowNode2.getComponentModel()).thenReturn(mock(ComponentAst.class));
        when(mockMuleFlowNode2.getComponentModel().getMetadata()).thenReturn(mock(ComponentMetadataAst.class));
        when(mockMuleFlowNode2.getComponentModel().getMetadata().getFileName()).thenReturn(Optional.of("testFile2.xml"));

        // Both nodes go through the before-test setter, but the keys "testFile.xml" and
        // "testFile2.xml" differ, so the second does not replace the first.
        annotation.setBeforeTestMuleFlowNode(mockMuleFlowNode);
        annotation.setBeforeTestMuleFlowNode(mockMuleFlowNode2);

        Optional<MuleFlowNode> result1 = annotation.getBeforeTestMuleFlowNode(mockMuleFlowNode);
        Optional<MuleFlowNode> result2 = annotation.getBeforeTestMuleFlowNode(mockMuleFlowNode2);

        assertTrue(result1.isPresent());
        assertTrue(result2.isPresent());
        assertEquals(mockMuleFlowNode, result1.get());
        assertEquals(mockMuleFlowNode2, result2.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void testGetKeyWithNoFileName() {
        // This re-stubs the shared metadata mock to report no file name, so no key can be derived.
        when(mockMetadata.getFileName()).thenReturn(Optional.empty());

        // This should throw an IllegalArgumentException
        annotation.setBeforeTestMuleFlowNode(mockMuleFlowNode);
    }

    @Test
    public void testOverwriteExistingNode() {
        MuleFlowNode newMockMuleFlowNode = mock(MuleFlowNode.class);
        // Sharing mockComponentModel gives the new node the same file name, "testFile.xml", and
        // therefore the same key as the first node.
        when(newMockMuleFlowNode.getComponentModel()).thenReturn(mockComponentModel);

        annotation.setBeforeTestMuleFlowNode(mockMuleFlowNode);
        annotation.setBeforeTestMuleFlowNode(newMockMuleFlowNode);

        // Looking up with the old node still returns the new one, because the lookup goes by file
        // name, not by node identity.
        Optional<MuleFlowNode> result = annotation.getBeforeTestMuleFlowNode(mockMuleFlowNode);
        assertTrue(result.isPresent());
        assertEquals(newMockMuleFlowNode, result.get());
    }
}
