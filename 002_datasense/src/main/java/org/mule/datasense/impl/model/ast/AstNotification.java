/*
 * Collects notifications at five severities, from fatal error down to debug. Every report method
 * builds an AstNotificationEntry with a fixed type and hands it to report, which logs it at debug
 * level and then appends it to an in-memory list that nothing removes from. Readers work over that
 * list in report order: getPlainMessages formats each entry as a line of text, the
 * getDataSenseNotifications overloads filter entries by predicate or location, and the has methods
 * test whether any entry of a given type exists.
 */
package org.mule.datasense.impl.model.ast;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.mule.datasense.impl.util.LocationUtils;
import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.datasenseapi.api.notifications.DataSenseNotificationType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataComponent;
import org.mule.runtime.api.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstNotification {
    /**
     * Notification record without setters. Only the type and the message are required; every other
     * field may be null and is exposed as an Optional.
     */
    private class AstNotificationEntry implements DataSenseNotification {
        private final DataSenseNotificationType notificationType;
        private AstNodeLocation astNodeLocation;
        private I18nMessage message;
        private MetadataComponent metadataComponent;
        private String failingElement;
        private FailureCode failureCode;
        private I18nMessage reason;

        public AstNotificationEntry(DataSenseNotificationType notificationType, AstNodeLocation astNodeLocation, I18nMessage message,
                                    FailureCode failureCode, MetadataComponent metadataComponent, String failingElement,
                                    I18nMessage reason) {

            // A null type or message throws here. plainMessage relies on this, because it calls
            // getNotificationType and getMessage().getMessage() without null checks.
            Preconditions.checkNotNull(notificationType, "NotificationType not present.");
            Preconditions.checkNotNull(message, "Message not present.");

            this.notificationType = notificationType;
            this.astNodeLocation = astNodeLocation;
            this.message = message;
            this.failureCode = failureCode;
            this.metadataComponent = metadataComponent;
            this.failingElement = failingElement;
            this.reason = reason;
        }

        /**
         * Shorthand for entries without failure details: the failure code, metadata component,
         * failing element and reason are all null.
         */
        public AstNotificationEntry(DataSenseNotificationType notificationType, AstNodeLocation astNodeLocation, I18nMessage message) {
            this(notificationType, astNodeLocation, message, null, null, null, null);
        }

        /**
         * Entry with no location. plainMessage prints it as "unknown", and
         * getDataSenseNotifications(Location) never matches it.
         */
        public AstNotificationEntry(DataSenseNotificationType notificationType, I18nMessage message) {
            this(notificationType, null, message);
        }

        public DataSenseNotificationType getNotificationType() {
            return notificationType;
        }

        public I18nMessage getMessage() {
            return message;
        }

        public Optional<AstNodeLocation> getAstNodeLocation() {
            return Optional.ofNullable(astNodeLocation);
        }

        /**
         * Derived from the AST location rather than stored, so an entry without an AstNodeLocation
         * also has no component location.
         */
        @Override
        public Optional<ComponentLocation> getComponentLocation() {
            return getAstNodeLocation().map(AstNodeLocation::getComponentLocation);
        }

        public Optional<MetadataComponent> getMetadataComponent() {
            return Optional.ofNullable(metadataComponent);
        }

        public Optional<String> getFailingElement() {
            return Optional.ofNullable(failingElement);
        }

        public Optional<FailureCode> getFailureCode() {
            return Optional.ofNullable(failureCode);
        }

        public Optional<I18nMessage> getReason() {
            return Optional.ofNullable(reason);
        }

        @Override
        public String toString() {
            return "AstNotificationEntry{" +
                    "notificationType=" + notificationType +
                    ", astNodeLocation=" + astNodeLocation +
                    ", message=" + message +
                    ", metadataComponent=" + metadataComponent +
                    ", failingElement='" + failingElement + '\'' +
                    ", failureCode=" + failureCode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * Shared by all instances under a fixed category name. Entries are written only at debug
     * level, so they are printed only when debug is enabled for that category.
     */
    public static final transient Logger logger = LoggerFactory.getLogger("org.mule.datasense.notifications");

    /**
     * Every reported entry in report order. The list only grows, so the getters and the has checks
     * see the full history of this instance.
     */
    private final List<AstNotificationEntry> notifications = new LinkedList<>();

    /**
     * Returns one formatted line per entry in report order, or an empty list when nothing has been
     * reported.
     */
    public List<String> getPlainMessages() {
        return notifications.stream().map(this::plainMessage).collect(Collectors.toList());
    }

    /**
     * Uses a predicate that accepts everything. Collectors.toList builds a new list, so changing
     * the result leaves the stored entries untouched.
     */
    public List<DataSenseNotification> getDataSenseNotifications() {
        return getDataSenseNotifications(dataSenseNotification -> true);
    }

    public List<DataSenseNotification> getDataSenseNotifications(Predicate<DataSenseNotification> dataSenseNotificationPredicate) {
        return notifications.stream().filter(dataSenseNotificationPredicate).collect(Collectors.toList());
    }

    /**
     * Keeps entries whose component location, converted with LocationUtils.valueOf, equals the
     * given location. Entries without an AST location map to null, and equals against null is
     * false, so they are never returned.
     */
    public List<DataSenseNotification> getDataSenseNotifications(Location location) {
        return getDataSenseNotifications(dataSenseNotification ->
                location.equals(
                        dataSenseNotification
                                .getComponentLocation()
                                .map(componentLocation -> LocationUtils.valueOf(componentLocation.getLocation()))
                                .orElse(null)));
    }

    /**
     * Builds "[TYPE] location: Message: text. " plus an optional reason. For example, an ERROR
     * with no location, message "bad" and reason "x" gives "[ERROR] unknown: Message: bad.  -
     * Reason: x". The two spaces appear because the format already ends in a space before the
     * reason part.
     */
    private String plainMessage(AstNotificationEntry astNotificationEntry) {
        return String.format("[%s] %s: Message: %s. %s",
                             astNotificationEntry.getNotificationType(),
                             astNotificationEntry.getAstNodeLocation().map(AstNodeLocation::toString).orElse("unknown"),
                             astNotificationEntry.getMessage().getMessage(),
                             astNotificationEntry.getReason().map(i18nMessage -> " - Reason: " + i18nMessage.getMessage()).orElse(""));
    }

    private void log(AstNotificationEntry astNotificationEntry) {
        logger.debug(plainMessage(astNotificationEntry));
    }

    /**
     * Single path for every report method: the entry is logged first and then kept.
     */
    private void report(AstNotificationEntry astNotificationEntry) {
        log(astNotificationEntry);
        notifications.add(astNotificationEntry);
    }

    /**
     * Fatal errors count for hasFatalErrors but not for hasErrors, which checks only the ERROR
     * type.
     */
    public void reportFatalError(I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.FATAL_ERROR, message));
    }

    public void reportFatalError(AstNodeLocation astNodeLocation, I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.FATAL_ERROR, astNodeLocation, message));
    }

    public void reportFatalError(AstNodeLocation astNodeLocation, I18nMessage message, FailureCode failureCode, MetadataComponent metadataComponent, String failingElement, I18nMessage reason) {
        report(new AstNotificationEntry(DataSenseNotificationType.FATAL_ERROR, astNodeLocation, message, failureCode, metadataComponent, failingElement, reason));
    }

    public void reportError(AstNodeLocation astNodeLocation, I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.ERROR, astNodeLocation, message));
    }

    /**
     * Passing an explicit null location gives the same entry as the two-argument constructor used
     * by the other methods that take no location.
     */
    public void reportError(I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.ERROR, null, message));
    }

    public void reportError(AstNodeLocation astNodeLocation, I18nMessage message, FailureCode failureCode, MetadataComponent metadataComponent, String failingElement, I18nMessage reason) {
        report(new AstNotificationEntry(DataSenseNotificationType.ERROR, astNodeLocation, message, failureCode, metadataComponent, failingElement, reason));
    }

    public void reportWarning(AstNodeLocation astNodeLocation, I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.WARNING, astNodeLocation, message));
    }

    public void reportWarning(I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.WARNING, message));
    }

    public void reportWarning(AstNodeLocation astNodeLocation, I18nMessage message, FailureCode failureCode, MetadataComponent metadataComponent, String failingElement, I18nMessage reason) {
        report(new AstNotificationEntry(DataSenseNotificationType.WARNING, astNodeLocation, message, failureCode, metadataComponent, failingElement, reason));
    }

    public void reportInfo(AstNodeLocation astNodeLocation, I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.INFO, astNodeLocation, message));
    }

    public void reportInfo(I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.INFO, message));
    }

    /**
     * Debug and info entries are stored like any other type and appear in both the plain messages
     * and the notification lists; there is no has check for either type.
     */
    public void reportDebug(I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.DEBUG, message));
    }

    public void reportDebug(AstNodeLocation astNodeLocation, I18nMessage message) {
        report(new AstNotificationEntry(DataSenseNotificationType.DEBUG, astNodeLocation, message));
    }

    /**
     * Scans the list in order and stops at the first entry of the matching type; it returns false
     * on an empty list. Enum constants are compared by identity, since each constant is a single
     * instance.
     */
    private boolean hasNotificationWithType(DataSenseNotificationType notificationType) {
        return notifications.stream().filter(astNotificationEntry -> astNotificationEntry.notificationType == notificationType).findFirst().isPresent();
    }

    /**
     * True only if some entry has type ERROR; fatal errors and warnings do not count.
     */
    public boolean hasErrors() {
        return hasNotificationWithType(DataSenseNotificationType.ERROR);
    }

    public boolean hasWarnings() {
        return hasNotificationWithType(DataSenseNotificationType.WARNING);
    }

    public boolean hasFatalErrors() {
        return hasNotificationWithType(DataSenseNotificationType.FATAL_ERROR);
    }
}
