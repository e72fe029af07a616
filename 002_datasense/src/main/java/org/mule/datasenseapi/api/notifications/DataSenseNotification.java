package org.mule.datasenseapi.api.notifications;

import java.util.Optional;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataComponent;

/**
 * A message reported while resolving. Type and message are always present; the rest only when
 * the report carried them.
 */
public interface DataSenseNotification {

  DataSenseNotificationType getNotificationType();

  I18nMessage getMessage();

  Optional<ComponentLocation> getComponentLocation();

  Optional<MetadataComponent> getMetadataComponent();

  Optional<String> getFailingElement();

  Optional<FailureCode> getFailureCode();

  Optional<I18nMessage> getReason();
}
