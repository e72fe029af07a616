/*
 * A value object for the outcome of resolving types at one location. It holds the operation or
 * source model found there, several metadata types, messages, notifications, per-location element
 * info and bindings. Values are stored exactly as passed, without copies, so the list and map
 * getters return the instances the caller supplied, and null ones stay null. Only the model and
 * type getters wrap their values in Optional. The actual and expected accessors add no state of
 * their own: they read the incoming, result and expected fields.
 */
package org.mule.datasense.impl;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * Holds what a resolution found for a location. Every value may be null; the optional getters
 * then return empty. The actual input is the incoming type, the actual output the result type and
 * the expected output the expected type.
 */
public class DefaultDataSenseInfo implements DataSenseInfo {

    private final Location location;
    private final OperationModel operationModel;
    private final SourceModel sourceModel;
    /**
     * input and output are separate from incoming and result. getActualInput reads incoming, not
     * this field, so setting only input leaves getActualInput empty.
     */
    private final MetadataType input;
    private final MetadataType output;
    private final MetadataType incoming;
    private final MetadataType expected;
    private final MetadataType result;
    /**
     * Has no alias among the actual and expected accessors; it is reachable only through
     * getExpectedInput.
     */
    private final MetadataType expectedInput;
    private final List<String> messages;
    private final List<DataSenseNotification> notifications;
    private final Map<Location, DataSenseElementInfo> componentInfoByLocation;
    private final Map<String, MetadataType> globalBindings;
    private final Map<String, MetadataType> functionBindings;

    /**
     * No global or function bindings.
     */
    public DefaultDataSenseInfo(Location location, OperationModel operationModel, SourceModel sourceModel, MetadataType input,
                                MetadataType output, MetadataType incoming, MetadataType expected, MetadataType result,
                                MetadataType expectedInput, List<String> messages, List<DataSenseNotification> notifications,
                                Map<Location, DataSenseElementInfo> componentInfoByLocation) {
        // Passes null for both binding maps, so getGlobalBindings and getFunctionBindings return
        // null, not an empty map, for objects built through this twelve-argument constructor.
        this(location, operationModel, sourceModel, input, output, incoming, expected, result, expectedInput, messages,
             notifications, componentInfoByLocation, null, null);
    }

    public DefaultDataSenseInfo(Location location, OperationModel operationModel, SourceModel sourceModel, MetadataType input,
                                MetadataType output, MetadataType incoming, MetadataType expected, MetadataType result,
                                MetadataType expectedInput, List<String> messages, List<DataSenseNotification> notifications,
                                Map<Location, DataSenseElementInfo> componentInfoByLocation,
                                Map<String, MetadataType> globalBindings, Map<String, MetadataType> functionBindings) {
        this.location = location;
        this.operationModel = operationModel;
        this.sourceModel = sourceModel;
        this.input = input;
        this.output = output;
        this.incoming = incoming;
        this.expected = expected;
        this.result = result;
        this.expectedInput = expectedInput;
        // Collections are kept by reference. Later changes the caller makes to these lists or maps
        // show through the getters, and changes made through the getters reach the caller's
        // instances.
        this.messages = messages;
        this.notifications = notifications;
        this.componentInfoByLocation = componentInfoByLocation;
        this.globalBindings = globalBindings;
        this.functionBindings = functionBindings;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public Optional<OperationModel> getOperationModel() {
        return Optional.ofNullable(operationModel);
    }

    @Override
    public Optional<SourceModel> getSourceModel() {
        return Optional.ofNullable(sourceModel);
    }

    @Override
    public Optional<MetadataType> getInput() {
        return Optional.ofNullable(input);
    }

    @Override
    public Optional<MetadataType> getOutput() {
        return Optional.ofNullable(output);
    }

    @Override
    public Optional<MetadataType> getIncoming() {
        return Optional.ofNullable(incoming);
    }

    @Override
    public Optional<MetadataType> getExpected() {
        return Optional.ofNullable(expected);
    }

    @Override
    public Optional<MetadataType> getResult() {
        return Optional.ofNullable(result);
    }

    @Override
    public Optional<MetadataType> getExpectedInput() {
        return Optional.ofNullable(expectedInput);
    }

    @Override
    public Optional<MetadataType> getActualInput() {
        // Alias of getIncoming. For example, an object built with incoming set and input null
        // returns that incoming type here.
        return getIncoming();
    }

    @Override
    public Optional<MetadataType> getActualOutput() {
        // Alias of getResult, not of the output field.
        return getResult();
    }

    @Override
    public Optional<MetadataType> getExpectedOutput() {
        // Alias of getExpected, not of expectedInput.
        return getExpected();
    }

    @Override
    public List<String> getMessages() {
        // Not wrapped in Optional: it is null when the constructor received null.
        return messages;
    }

    @Override
    public List<DataSenseNotification> getNotifications() {
        return notifications;
    }

    @Override
    public Map<Location, DataSenseElementInfo> getComponentInfoByLocation() {
        // Same instance as passed in, or null; callers that look up a location must guard against
        // a null map.
        return componentInfoByLocation;
    }

    @Override
    public Map<String, MetadataType> getGlobalBindings() {
        // Null for objects built through the twelve-argument constructor, so check before
        // iterating.
        return globalBindings;
    }

    @Override
    public Map<String, MetadataType> getFunctionBindings() {
        return functionBindings;
    }
}
