/*
 * Reads a connector's extension models from a JSON resource. It parses the configuration into an
 * ArtifactAst with those models and builds an ApplicationModel with the optional types file and a
 * resolver for files next to the configuration. One DefaultDataSense and one provider then serve
 * three runs: the whole application, one processor and one connector operation. The application
 * run prints each location in configuration order with its warning and error notifications;
 * leftover notifications are printed after it. The other two runs print only the problems at their
 * own location.
 */
package org.mule.datasense.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.api.DataSense;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider;
import org.mule.datasense.api.metadataprovider.ExtensionsProviderFromJson;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.util.LocationUtils;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.datasenseapi.api.notifications.DataSenseNotificationType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.standin.StandInExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.DefaultMetadataBuilder;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;

/**
 * Plays the library's caller: reads an application's XML configuration (the first argument, by
 * default example/app.xml) and its types file (the same name with "-types.xml", when there is one),
 * resolves its types and prints them per location, with the notifications.
 */
public class Example {

    /**
     * Relative to the working directory; made absolute in main.
     */
    private static final String DEFAULT_CONFIG = "example/app.xml";
    /**
     * The leading slash makes the name absolute from the classpath root.
     */
    private static final String EXTENSION_MODEL = "/shop-extension.json";

    public static void main(String[] args) throws IOException {
        // Making the path absolute keeps getParent non-null later even when a bare file name such
        // as app.xml is passed.
        Path config = Paths.get(args.length > 0 ? args[0] : DEFAULT_CONFIG).toAbsolutePath().normalize();
        PrintStream out = System.out;

        // The host hands over its extension models; here, one made-up connector read from JSON.
        ExtensionsProvider extensionsProvider =
                new ExtensionsProviderFromJson().create(Collections.singleton(readResource(EXTENSION_MODEL)));
        // The parser is given the same extension models as the provider, and exactly one
        // configuration file.
        ArtifactAst artifactAst = AstXmlParser.builder().withExtensionModels(extensionsProvider.getExtensions()).build()
                .parse(new URI[] {config.toUri()});

        // Only a trailing .xml is removed: app.xml gives app, while app.xml.bak is left unchanged.
        String appName = config.getFileName().toString().replaceFirst("\\.xml$", "");
        // app gives app-types.xml in the same directory as the configuration.
        Path typesFile = config.resolveSibling(appName + "-types.xml");
        // The list holds zero or one types documents, read as UTF-8.
        List<String> typesData = Files.exists(typesFile)
                ? Collections.singletonList(new String(Files.readAllBytes(typesFile), StandardCharsets.UTF_8))
                : Collections.emptyList();
        Path appDir = config.getParent();
        // The resolver looks a resource name up in the application's directory and returns its URI
        // only when the file exists; otherwise it returns empty.
        ApplicationModel applicationModel = new DefaultApplicationModel(appName, artifactAst, typesData,
                resource -> Optional.of(appDir.resolve(resource)).filter(Files::exists).map(Path::toUri));

        // A single service instance is shared by the shop provider and DefaultDataSenseProvider.
        ExpressionLanguageMetadataService expressionLanguageMetadataService = new StandInExpressionLanguageMetadataService();
        // null is passed where the tests pass a DataSenseConfiguration.
        DataSenseProvider dataSenseProvider = new DefaultDataSenseProvider(extensionsProvider,
                new ShopMetadataProvider(expressionLanguageMetadataService), null, expressionLanguageMetadataService,
                new DefaultMetadataBuilder());

        // The same instance is reused for all three resolutions.
        DataSense dataSense = new DefaultDataSense();

        out.println("== " + config + (typesData.isEmpty() ? "" : " (types: " + typesFile.getFileName() + ")"));
        out.println();
        out.println("== resolve(application)");
        // Nothing is printed for this run when the resolution is empty.
        dataSense.resolve(new ApplicationResolutionScope(), applicationModel, dataSenseProvider).ifPresent(info -> {
            // Problems are grouped by location string; those without a component location go under
            // (application).
            Map<String, List<DataSenseNotification>> notificationsByLocation = info.getNotifications().stream()
                    .filter(Example::isProblem)
                    .collect(Collectors.groupingBy(notification -> notification.getComponentLocation()
                            .map(location -> location.getLocation()).orElse("(application)")));
            // Flow names in configuration order feed sortKey; a component without an id maps to an
            // empty string.
            List<String> flowNames = artifactAst.topLevelComponentsStream()
                    .map(component -> component.getComponentId().orElse("")).collect(Collectors.toList());
            info.getComponentInfoByLocation().entrySet().stream()
                    .sorted(Comparator.comparing(entry -> sortKey(flowNames, entry.getKey())))
                    .forEach(entry -> {
                        printElement(out, entry.getKey(), entry.getValue());
                        // Removing the entry stops the loop below from printing it again; a
                        // location with no problems gives null, which printNotifications ignores.
                        printNotifications(out, notificationsByLocation.remove(entry.getKey().toString()));
                    });
            // What is left are problems at locations with no element info, plus the (application)
            // group.
            notificationsByLocation.forEach((location, notifications) -> {
                out.println("-- " + location);
                printNotifications(out, notifications);
            });
        });

        // One processor: the first one inside a foreach, else the first one of the first flow.
        Optional<Location> processor = artifactAst.topLevelComponentsStream()
                .flatMap(ComponentAst::recursiveStream)
                .filter(component -> component.getIdentifier().getName().equals("foreach"))
                .flatMap(ComponentAst::directChildrenStream)
                .findFirst()
                .map(Optional::of)
                .orElseGet(() -> artifactAst.topLevelComponentsStream().flatMap(ComponentAst::directChildrenStream)
                        .filter(component -> component.getLocation().getLocation().contains("/processors/")).findFirst())
                .map(component -> LocationUtils.valueOf(component.getLocation().getLocation()));
        // The fallback above keeps only direct children whose location contains /processors/,
        // which leaves out a flow's source. Nothing is printed when no processor is found.
        processor.ifPresent(location -> {
            out.println();
            out.println("== resolve(" + location + ")");
            // A Location scope resolves just the context that this processor needs.
            dataSense.resolve(location, applicationModel, dataSenseProvider).ifPresent(info -> {
                printElement(out, location, info);
                printNotifications(out, problemsAt(info, location));
            });
        });

        // The connector operation whose output the metadata provider resolves, else the first one.
        Optional<Location> operation = artifactAst.topLevelComponentsStream()
                .flatMap(ComponentAst::recursiveStream)
                .filter(component -> component.getModel(OperationModel.class).isPresent())
                .min(Comparator.comparing(component -> !component.getModel(OperationModel.class).get().getOutput().hasDynamicType()))
                .map(component -> LocationUtils.valueOf(component.getLocation().getLocation()));
        // min compares a boolean key where false sorts before true, so an operation with a dynamic
        // output type wins. Ties keep the first one in recursive order.
        operation.ifPresent(location -> {
            out.println();
            out.println("== resolveComponent(" + location + ")");
            // The operation model comes back with types resolved, possibly with the provider's
            // help.
            dataSense.resolveComponent(location, applicationModel, dataSenseProvider).ifPresent(info -> {
                info.getOperationModel().ifPresent(operationModel -> printOperation(out, operationModel));
                printNotifications(out, problemsAt(info, location));
            });
        });
    }

    private static void printElement(PrintStream out, Location location, DataSenseElementInfo info) {
        out.println("-- " + location);
        printType(out, "input", info.getInput());
        printType(out, "output", info.getOutput());
        printType(out, "incoming", info.getIncoming());
        printType(out, "expected", info.getExpected());
    }

    /**
     * Parameter and output types may be null and are printed as (none).
     */
    private static void printOperation(PrintStream out, OperationModel operationModel) {
        out.println("-- operation " + operationModel.getName());
        operationModel.getAllParameterModels().forEach(parameterModel ->
                printType(out, "parameter " + parameterModel.getName(), Optional.ofNullable(parameterModel.getType())));
        printType(out, "output", Optional.ofNullable(operationModel.getOutput().getType()));
    }

    private static void printType(PrintStream out, String label, Optional<MetadataType> type) {
        // The writer's text, on one line.
        String text = type.map(TypesHelper::toString).orElse("(none)").replaceAll("\\s*\n\\s*", " ");
        out.println("   " + label + ": " + text);
    }

    private static List<DataSenseNotification> problemsAt(DataSenseComponentInfo info, Location location) {
        // Only problems whose component location string equals location.toString() are kept; those
        // without a location are dropped.
        return info.getNotifications().stream()
                .filter(Example::isProblem)
                .filter(notification -> notification.getComponentLocation()
                        .map(componentLocation -> componentLocation.getLocation().equals(location.toString())).orElse(false))
                .collect(Collectors.toList());
    }

    /**
     * Warnings and errors; the info and debug notifications trace the resolution itself.
     */
    private static boolean isProblem(DataSenseNotification notification) {
        return notification.getNotificationType() != DataSenseNotificationType.INFO
                && notification.getNotificationType() != DataSenseNotificationType.DEBUG;
    }

    /**
     * null stands for a location with no grouped problems.
     */
    private static void printNotifications(PrintStream out, List<DataSenseNotification> notifications) {
        if (notifications != null) {
            notifications.forEach(notification -> out.println("   " + notification.getNotificationType() + ": "
                    + notification.getMessage().getMessage()));
        }
    }

    /**
     * Orders locations as they appear in the configuration: flow by flow, then part by part,
     * numbers by value.
     */
    private static String sortKey(List<String> flowNames, Location location) {
        // The flow index is padded to five digits. A flow not found gives -1, which becomes
        // "-0001" and sorts first because '-' comes before '0'.
        StringBuilder key = new StringBuilder(String.format("%05d", flowNames.indexOf(location.getGlobalName())));
        // The source comes before the processors, the error handler after them.
        location.getParts().forEach(part -> key.append('/').append(part.matches("\\d+")
                ? String.format("%05d", Integer.parseInt(part))
                : part.equals("source") ? "" : part.equals("errorHandler") ? "~" : part));
        return key.toString();
    }

    private static String readResource(String name) throws IOException {
        // The whole resource is decoded as UTF-8, and try-with-resources closes the stream.
        try (InputStream inputStream = Example.class.getResourceAsStream(name)) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
