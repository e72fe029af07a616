package org.mule.datasenseapi.api;

import java.util.List;
import java.util.Optional;

import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * The models resolved for one component, with the messages and notifications reported while
 * resolving it.
 */
public interface DataSenseComponentInfo {

  Location getLocation();

  Optional<OperationModel> getOperationModel();

  Optional<SourceModel> getSourceModel();

  List<String> getMessages();

  List<DataSenseNotification> getNotifications();
}
