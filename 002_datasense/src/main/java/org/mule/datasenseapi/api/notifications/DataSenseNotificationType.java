package org.mule.datasenseapi.api.notifications;

/**
 * Severity of a notification, from the most to the least severe.
 */
public enum DataSenseNotificationType {
  FATAL_ERROR, ERROR, WARNING, INFO, DEBUG
}
