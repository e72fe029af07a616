package org.mule.datasense.impl.model.ast;

/**
 * An unit simply defines how is packaged a set of elements ready to be processed.
 */
public class DataSenseUnit {

  /**
   * The application root this unit packages, stored as given.
   */
  private final MuleApplicationNode muleApplicationNode;

  public DataSenseUnit(MuleApplicationNode muleApplicationNode) {
    this.muleApplicationNode = muleApplicationNode;
  }
}
