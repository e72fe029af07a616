/*
 * Pairs, in final fields, an operation's declared input parameter with the argument supplied for
 * it; OperationCallBuilder creates these from its InputMappingBuilder entries.
 */
package org.mule.datasense.impl.model.operation;

public class InputMapping
{
    private final InputParameter inputParameter;
    private final InputArgument inputArgument;

    public InputMapping(InputParameter inputParameter, InputArgument inputArgument)
    {
        this.inputParameter = inputParameter;
        this.inputArgument = inputArgument;
    }

    public InputParameter getInputParameter()
    {
        return inputParameter;
    }

    public InputArgument getInputArgument()
    {
        return inputArgument;
    }
}
