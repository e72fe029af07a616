/*
 * Answers DataSense queries about a Mule application. For a requested scope it builds a typed
 * model of the application, runs tooling queries against the resulting application node, and packs
 * their answers into DefaultDataSenseInfo objects. resolve and resolveComponent each create their
 * own AstNotification, hand it to the model and to every query, and copy its messages and
 * notifications into the returned info. resolve takes one of two paths: a whole-application pass
 * that records one entry per located processor and per flow, or a single-component pass for a
 * non-flow location. resolveComponent does a narrower resolution and returns only the operation
 * and source models for one location.
 */
package org.mule.datasense.impl;

import static java.util.Optional.empty;
import static org.mule.datasense.impl.tooling.TypeInfoQuery.getFunctionBindings;
import static org.mule.datasense.impl.tooling.TypeInfoQuery.getGlobalTypeBindings;
import static org.mule.datasense.impl.util.ComponentIdentifierUtils.createFromNamespaceAndName;
import static org.mule.datasense.impl.util.LocationUtils.isFlow;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.api.DataSense;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.extension.DataSenseModuleRegistry;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.IncomingEventAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.typing.resolver.DataSenseTypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.FlowTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.tooling.MetadataQuery;
import org.mule.datasense.impl.tooling.MetadataQueryResult;
import org.mule.datasense.impl.tooling.NodeInfoQuery;
import org.mule.datasense.impl.tooling.TypeContextQuery;
import org.mule.datasense.impl.tooling.TypeContextQueryResult;
import org.mule.datasense.impl.tooling.TypeInfoQuery;
import org.mule.datasense.impl.tooling.TypeInfoQueryResult;
import org.mule.datasense.impl.tooling.TypedApplicationQuery;
import org.mule.datasense.impl.tooling.TypedApplicationQueryResult;
import org.mule.datasenseapi.api.AnalysisResult;
import org.mule.datasenseapi.api.ComponentResolutionScope;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.Location;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataSense implements DataSense {

    /**
     * Each identifier is built from an XML prefix, a namespace URI and an element name. Core
     * elements use the mule prefix with the core schema namespace, and the constants below follow
     * that pattern unless noted.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "mule");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FLOW =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "flow");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SUBFLOW =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "sub-flow");
    /**
     * Names ending in #scope_in or #scope_out keep the prefix and namespace of the element they
     * extend, so flow, flow#scope_in and flow#scope_out form one family. The same pattern repeats
     * below for foreach, until-successful, async, batch, munit and http-policy scopes.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FLOW_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "flow#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FLOW_SCOPE_OUT =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "flow#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_LOGGER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "logger");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_COLLECTION_SPLITTER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "collection-splitter");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SCHEDULER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "scheduler");
    /**
     * Uses the ee prefix and the ee/core namespace instead of the core one, as does the cache
     * identifier further down.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_TRANSFORM =
            createFromNamespaceAndName("ee", "http://www.mulesoft.org/schema/mule/ee/core", "transform");
    /**
     * The internal identifiers use the two-argument overload, which takes only a prefix and a name
     * and no namespace URI.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_OPERATION_CALL =
            createFromNamespaceAndName("internal", "operation-call");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_UNKNOWN_PROCESSOR =
            createFromNamespaceAndName("internal", "unknown-processor");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SET_PAYLOAD_ATTRIBUTES =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "set-payload-attributes");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SET_PAYLOAD =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "set-payload");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SET_VARIABLE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "set-variable");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_REMOVE_VARIABLE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "remove-variable");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_PROCESSOR_CHAIN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "processor-chain");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_CONTAINER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "#container");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_CHOICE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "choice");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_WHEN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "when");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_OTHERWISE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "otherwise");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ENRICHER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "enricher");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FOREACH =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "foreach");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FOREACH_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "foreach#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_PARALLEL_FOREACH =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "parallel-foreach");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_PARALLEL_FOREACH_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "parallel-foreach#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_SCATTER_GATHER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "scatter-gather");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ROUTE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "route");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FLOW_REF =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "flow-ref");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_TRY =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "try");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ERROR_HANDLER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "error-handler");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_GLOBAL_ERROR_HANDLER =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "global-error-handler");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ON_ERROR_CONTINUE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "on-error-continue");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ON_ERROR_PROPAGATE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "on-error-propagate");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ON_ERROR_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "on-error#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_PARSE_TEMPLATE =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "parse-template");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_FIRST_SUCCESSFUL =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "first-successful");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "until-successful");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "until-successful#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_OUT =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "until-successful#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ROUND_ROBIN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "round-robin");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ASYNC =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "async");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ASYNC_SCOPE_IN =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "async#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_ASYNC_SCOPE_OUT =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "async#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_EE_CACHE =
            createFromNamespaceAndName("ee", "http://www.mulesoft.org/schema/mule/ee/core", "cache");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_TRACING =
            createFromNamespaceAndName("tracing", "http://www.mulesoft.org/schema/mule/tracing", "with-correlation-id");
    /**
     * Batch identifiers share the ee/core namespace URI with transform and cache but use the batch
     * prefix. Two identifiers in this class can therefore share a URI and differ only in prefix
     * and name.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_JOB =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "job");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_IN =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "job#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_OUT =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "job#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_PROCESS_RECORDS =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "process-records");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "on-complete");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_IN =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "on-complete#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_OUT =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "on-complete#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_STEP =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "step");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_AGGREGATOR =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "aggregator");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_IN =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "aggregator#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_OUT =
            createFromNamespaceAndName("batch", "http://www.mulesoft.org/schema/mule/ee/core", "aggregator#scope_out");
    /**
     * These identifiers use the munit prefix and namespace. The suite and test hooks each come
     * with a scope-in and scope-out pair, while behavior, execution, validation, set-event and
     * set-null-payload have none.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "test");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_IN =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "test#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_OUT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "test#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST_BEHAVIOR =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "behavior");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST_EXECUTION =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "execution");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_TEST_VALIDATION =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "validation");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-suite");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_IN =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-suite#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_OUT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-suite#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-suite");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_IN =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-suite#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_OUT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-suite#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-test");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_IN =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-test#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_OUT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "before-test#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-test");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_IN =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-test#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_OUT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "after-test#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_SET_EVENT =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "set-event");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MUNIT_SET_NULL_PAYLOAD =
            createFromNamespaceAndName("munit", "http://www.mulesoft.org/schema/mule/munit", "set-null-payload");
    /**
     * The aggregators family has a scope-in identifier for its route but no matching scope-out or
     * plain route identifier in this namespace.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_AGGREGATOR_LISTENER =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "aggregator-listener");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_TIME_BASED_AGGREGATOR =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "time-based-aggregator");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_GROUP_BASED_AGGREGATOR =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "group-based-aggregator");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_SIZE_BASED_AGGREGATOR =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "size-based-aggregator");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_INCREMENTAL_AGGREGATION =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "incremental-aggregation");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_AGGREGATION_COMPLETE =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "aggregation-complete");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_AGGREGATORS_ROUTE_SCOPE_IN =
            createFromNamespaceAndName("aggregators", "http://www.mulesoft.org/schema/mule/aggregators", "aggregators-route#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_RAISE_ERROR =
            createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "raise-error");
    /**
     * In the http-policy namespace, proxy, source and operation each have a scope-in and scope-out
     * pair, while execute-next has none.
     */
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "proxy");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_IN =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "proxy#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_OUT =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "proxy#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "source");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_IN =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "source#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_OUT =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "source#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "operation");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_IN =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "operation#scope_in");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_OUT =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "operation#scope_out");
    public static final ComponentIdentifier COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_EXECUTE_NEXT =
            createFromNamespaceAndName("http-policy", "http://www.mulesoft.org/schema/mule/http-policy", "execute-next");
    /**
     * Appended to the first info message reported at the start of each resolve and
     * resolveComponent call, so the collected plain messages record which build produced them.
     */
    private static final String BUILD_ID = "4.3.0-SNAPSHOT_ac26cb8fdb939afac41313ae9947f8a35c3eb952";
    /**
     * Static, so all instances share one logger, which getLogger exposes.
     */
    private static final transient Logger logger = LoggerFactory.getLogger(DefaultDataSense.class);
    /**
     * One registry per DefaultDataSense instance, created eagerly with the instance and never
     * reassigned because the field is final.
     */
    private final DataSenseModuleRegistry dataSenseModuleRegistry = new DataSenseModuleRegistry();

    public static Logger getLogger() {
        return logger;
    }

    private DataSenseModuleRegistry getDataSenseModuleRegistry() {
        return dataSenseModuleRegistry;
    }

    /**
     * Called once per resolve or resolveComponent call, so each resolution gets a fresh registry.
     * A subclass can override it to supply a different TypeResolverRegistry, and the override
     * takes effect in both entry points.
     */
    protected TypeResolverRegistry createTypeResolverRegistry() {
        return new DataSenseTypeResolverRegistry();
    }

    /**
     * Wraps the location in a ComponentResolutionScope and delegates. A flow location therefore
     * still takes the whole-application path below, while any other location gets a
     * single-component answer.
     */
    @Override
    public Optional<DataSenseInfo> resolve(Location location, ApplicationModel applicationModel, DataSenseProvider dataSenseProvider) {
        return resolve(new ComponentResolutionScope(location), applicationModel, dataSenseProvider);
    }

    /**
     * Returns an empty Optional only on the single-component path, when NodeInfoQuery finds
     * nothing for the location. The whole-application path always returns a present value.
     */
    @Override
    public Optional<DataSenseInfo> resolve(DataSenseResolutionScope dataSenseResolutionScope, ApplicationModel applicationModel, DataSenseProvider dataSenseProvider) {
        // A new notification object per call keeps messages from separate resolutions apart. It is
        // passed to the model and to every query, and its contents are copied into the returned
        // info only after all queries have run.
        AstNotification astNotification = new AstNotification();
        astNotification.reportInfo(null, createStaticMessage("Resolving datasense info for component path %s. (build: %s)", dataSenseResolutionScope, BUILD_ID));

        // The registry comes from createTypeResolverRegistry, so a subclass override is used here.
        // The same notification object is shared with the model.
        DataSenseApplicationModel dataSenseApplicationModel = new DataSenseApplicationModel(dataSenseResolutionScope, applicationModel, dataSenseProvider, createTypeResolverRegistry(), astNotification);

        // build runs before resolve, and both run before the application node and provider
        // resolver are read. The queries below therefore work on the model in the state these two
        // calls leave it in.
        dataSenseApplicationModel.build();
        dataSenseApplicationModel.resolve();

        MuleApplicationNode muleApplicationNode = dataSenseApplicationModel.getMuleApplicationNode();
        DataSenseProviderResolver dataSenseProviderResolver = dataSenseApplicationModel.getDataSenseProviderResolver();

        // Collects per-location entries. In both branches it ends up inside the returned top-level
        // info.
        Map<Location, DataSenseElementInfo> dataSenseComponentInfoMap = new HashMap<>();
        // Stays empty unless the scope is a ComponentResolutionScope whose location is not a flow.
        // Any other scope type, or a flow location, selects the whole-application branch.
        Optional<Location> dataSenseLocation = Optional.empty();
        if (dataSenseResolutionScope instanceof ComponentResolutionScope) {
            ComponentResolutionScope componentResolutionScope = (ComponentResolutionScope) dataSenseResolutionScope;
            Location location = componentResolutionScope.getLocation();
            // A flow location is treated as if no location were given, so the answer describes the
            // whole application, including every flow.
            if (!isFlow(location)) {
                dataSenseLocation = Optional.of(location);
            }
        }
        if (!dataSenseLocation.isPresent()) {

            // Each message processor node with a location annotation is queried. Nodes without
            // one, or whose NodeInfoQuery yields nothing, get no map entry.
            muleApplicationNode.findMessageProcessorNodes().forEach(messageProcessorNode -> {
                messageProcessorNode.getAnnotation(ComponentLocationAnnotation.class).map(ComponentLocationAnnotation::getLocation)
                        .ifPresent(location -> perform(new NodeInfoQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification)
                                .ifPresent(nodeInfoQueryResult -> {
                                    // Absent query results turn into null slots instead of
                                    // dropping the entry, so any processor known to NodeInfoQuery
                                    // gets an entry even when it has no type data.
                                    Optional<TypeInfoQueryResult> typeInfoQueryResult = perform(new TypeInfoQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);
                                    Optional<TypeContextQueryResult> typeContextQueryResult = perform(new TypeContextQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);
                                    // The operation and source models stay null because
                                    // MetadataQuery does not run on this path. Notifications for
                                    // the location are read after both queries, which receive the
                                    // same notification object, so anything they record for it is
                                    // included.
                                    dataSenseComponentInfoMap.put(location, new DefaultDataSenseInfo(location, null, null, typeInfoQueryResult.flatMap(TypeInfoQueryResult::getInput).orElse(null), typeInfoQueryResult.flatMap(TypeInfoQueryResult::getOutput).orElse(null),
                                            typeContextQueryResult.flatMap(TypeContextQueryResult::getIncoming).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getExpected).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getResult).orElse(null),
                                            typeContextQueryResult.flatMap(TypeContextQueryResult::getExpectedInput).orElse(null), null, astNotification.getDataSenseNotifications(location), null));
                                }));
            });
            // Flows are added after processors. If a flow and a processor shared a location, the
            // flow entry would replace the processor one, because HashMap.put overwrites.
            muleApplicationNode.getMuleFlowNodes().forEach(muleFlowNode -> {
                // A flow without a location annotation gets no entry.
                muleFlowNode.getAnnotation(ComponentLocationAnnotation.class).map(ComponentLocationAnnotation::getLocation)
                        .ifPresent(location -> {
                            // A flow without a root message processor node also gets no entry.
                            muleFlowNode.getRootMessageProcessorNode().ifPresent(rootMessageProcessorNode -> {
                                // The expected type comes from the flow's scope-in node through
                                // ExpectedEventAnnotation, and the incoming type comes from its
                                // scope-out node through IncomingEventAnnotation. Either is empty
                                // if the node or its annotation is missing.
                                Optional<EventType> expectedEventType = FlowTypeResolver.getScopeInMessageProcessorNode(rootMessageProcessorNode).flatMap(
                                        scopeInMessageProcessorNode -> scopeInMessageProcessorNode.getAnnotation(ExpectedEventAnnotation.class).map(ExpectedEventAnnotation::getEventType));
                                Optional<EventType> incomingEventType = FlowTypeResolver.getScopeOutMessageProcessorNode(rootMessageProcessorNode).flatMap(
                                        scopeOutMessageProcessorNode -> scopeOutMessageProcessorNode.getAnnotation(IncomingEventAnnotation.class).map(IncomingEventAnnotation::getEventType));

                                // Input and output come from the flow's UsesTypeAnnotation and
                                // DefinesTypeAnnotation. Each of the four types falls back to a
                                // new empty EventType before conversion, so, unlike in processor
                                // entries, these slots are never null. The result and
                                // expected-input slots stay null.
                                dataSenseComponentInfoMap.put(location,
                                        new DefaultDataSenseInfo(location, null, null, TypeUtils.asMuleEventMetadataType(muleFlowNode.getAnnotation(UsesTypeAnnotation.class).map(UsesTypeAnnotation::getUsesEventType).orElse(new EventType())).build(),
                                                TypeUtils.asMuleEventMetadataType(muleFlowNode.getAnnotation(DefinesTypeAnnotation.class).map(DefinesTypeAnnotation::getDefinesEventType).orElse(new EventType())).build(),
                                                TypeUtils.asMuleEventMetadataType(incomingEventType.orElse(new EventType())).build(), TypeUtils.asMuleEventMetadataType(expectedEventType.orElse(new EventType())).build(), null, null,
                                                null, astNotification.getDataSenseNotifications(location), null));
                            });
                        });
            });

            // The application-level info has no location, models or types of its own. It carries
            // every plain message and notification, the per-location map, and the global type and
            // function bindings read from the application node.
            return Optional.of(new DefaultDataSenseInfo(null, null, null, null, null, null, null, null, null, astNotification.getPlainMessages(), astNotification.getDataSenseNotifications(), dataSenseComponentInfoMap, getGlobalTypeBindings(muleApplicationNode), getFunctionBindings(muleApplicationNode)));
        }

        // Reached only when dataSenseLocation was set above, so get() cannot throw here.
        Location location = dataSenseLocation.get();
        // If NodeInfoQuery finds nothing for this location, map yields an empty Optional and none
        // of the other queries runs.
        return perform(new NodeInfoQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification)
                .map(nodeInfoQueryResult -> {
                    Optional<TypeInfoQueryResult> typeInfoQueryResult = perform(new TypeInfoQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);
                    Optional<TypeContextQueryResult> typeContextQueryResult = perform(new TypeContextQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);
                    // MetadataQuery runs only on this single-component path, and it supplies the
                    // operation and source models for the top-level info.
                    Optional<MetadataQueryResult> metadataQueryResult = perform(new MetadataQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);

                    // The map receives exactly one entry, for this location. It holds the same
                    // type data as the top-level info but without models, and only the
                    // notifications for this location.
                    dataSenseComponentInfoMap.put(location, new DefaultDataSenseInfo(location, null, null, typeInfoQueryResult.flatMap(TypeInfoQueryResult::getInput).orElse(null), typeInfoQueryResult.flatMap(TypeInfoQueryResult::getOutput).orElse(null),
                            typeContextQueryResult.flatMap(TypeContextQueryResult::getIncoming).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getExpected).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getResult).orElse(null),
                            typeContextQueryResult.flatMap(TypeContextQueryResult::getExpectedInput).orElse(null), null, astNotification.getDataSenseNotifications(location), null));

                    // The returned info repeats those types at the top level. It adds the models,
                    // every plain message and notification, the one-entry map, and the global type
                    // and function bindings.
                    return new DefaultDataSenseInfo(location, metadataQueryResult.flatMap(MetadataQueryResult::getOperationModel).orElse(null), metadataQueryResult.flatMap(MetadataQueryResult::getSourceModel).orElse(null),
                            typeInfoQueryResult.flatMap(TypeInfoQueryResult::getInput).orElse(null), typeInfoQueryResult.flatMap(TypeInfoQueryResult::getOutput).orElse(null),
                            typeContextQueryResult.flatMap(TypeContextQueryResult::getIncoming).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getExpected).orElse(null), typeContextQueryResult.flatMap(TypeContextQueryResult::getResult).orElse(null),
                            typeContextQueryResult.flatMap(TypeContextQueryResult::getExpectedInput).orElse(null), astNotification.getPlainMessages(), astNotification.getDataSenseNotifications(), dataSenseComponentInfoMap, getGlobalTypeBindings(muleApplicationNode), getFunctionBindings(muleApplicationNode));
                });
    }

    /**
     * Unlike resolve, this produces no type data. The returned info holds only the location, the
     * operation and source models, and the collected messages and notifications.
     */
    @Override
    public Optional<DataSenseComponentInfo> resolveComponent(Location location, ApplicationModel applicationModel, DataSenseProvider dataSenseProvider) {
        AstNotification astNotification = new AstNotification();
        astNotification.reportInfo(null, createStaticMessage("Resolving datasense info for component path %s. (build: %s) ", location, BUILD_ID));

        // The location always goes in as a ComponentResolutionScope, whether or not it names a
        // flow.
        DataSenseApplicationModel dataSenseApplicationModel = new DataSenseApplicationModel(new ComponentResolutionScope(location), applicationModel, dataSenseProvider, createTypeResolverRegistry(), astNotification);

        dataSenseApplicationModel.build();

        // resolveComponent takes the place of the full resolve step. When it returns false, no
        // query runs and the caller gets an empty Optional.
        if (!dataSenseApplicationModel.resolveComponent(location)) {
            return empty();
        }

        MuleApplicationNode muleApplicationNode = dataSenseApplicationModel.getMuleApplicationNode();
        DataSenseProviderResolver dataSenseProviderResolver = dataSenseApplicationModel.getDataSenseProviderResolver();

        // Also empty when NodeInfoQuery finds nothing. As in resolve, the NodeInfoQuery result
        // only serves as that presence check and is not read.
        return perform(new NodeInfoQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification)
                .map(nodeInfoQueryResult -> {
                    Optional<MetadataQueryResult> metadataQueryResult = perform(new MetadataQuery(location), muleApplicationNode, dataSenseProviderResolver, astNotification);

                    // The cast fixes the lambda's result as DataSenseComponentInfo, so map
                    // produces the declared Optional type. The type slots and the map are passed
                    // as null.
                    return (DataSenseComponentInfo) new DefaultDataSenseInfo(location, metadataQueryResult.flatMap(MetadataQueryResult::getOperationModel).orElse(null), metadataQueryResult.flatMap(MetadataQueryResult::getSourceModel).orElse(null),
                            null, null,
                            null, null, null,
                            null, astNotification.getPlainMessages(), astNotification.getDataSenseNotifications(), null);
                });
    }

    @Override
    public AnalysisResult analyze(DataSenseProvider dataSenseProvider, ApplicationModel applicationModel) {
        return null;
    }

    /**
     * Binds T to the query's result type, so each call returns the specific Optional; for example,
     * a TypeInfoQuery yields Optional<TypeInfoQueryResult>. The same node, resolver and
     * notification object reach every query.
     */
    private <T extends TypedApplicationQueryResult> Optional<T> perform(TypedApplicationQuery<T> typedApplicationQuery, MuleApplicationNode muleApplicationNode, DataSenseProviderResolver dataSenseProviderResolver, AstNotification astNotification) {
        return typedApplicationQuery.perform(muleApplicationNode, dataSenseProviderResolver, astNotification);
    }

}
