/*
 * Builds a registry that maps component identifiers, imported statically from DefaultDataSense, to
 * the type resolvers used in the typing phase. All mappings are added once, in the constructor,
 * through the inherited register method, so a new instance is fully populated before it is
 * returned. Many constructs are registered as a triple: an outer resolver plus separate resolvers
 * under matching scope-in and scope-out identifiers. Several outer resolvers also receive those
 * two identifiers as constructor arguments, so each pair of identifiers appears both there and in
 * its own registrations.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.mule.datasense.impl.DefaultDataSense.*;

import org.mule.datasense.impl.phases.typing.resolver.batch.BatchAggregatorTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.batch.BatchJobTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.batch.BatchOnCompleteTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.batch.BatchProcessRecordsTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.batch.BatchStepTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.httppolicy.HttpPolicyExecuteNextTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.httppolicy.HttpPolicyOperationTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.httppolicy.HttpPolicyProxyTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.httppolicy.HttpPolicySourceTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitAfterSuiteTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitAfterTestTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitBeforeSuiteTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitBeforeTestTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitSetEventTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitSetNullPayloadTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitTestBehaviorTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitTestExecutionTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitTestTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.munit.MUnitTestValidationTypeResolver;

/**
 * Adds no fields or methods of its own. Its only behaviour is the set of mappings that the
 * constructor installs on top of TypeResolverRegistry.
 */
public class DataSenseTypeResolverRegistry extends TypeResolverRegistry {

  /**
   * Each register call creates a new resolver instance, so identifiers that share a resolver class
   * still get separate objects. The grouping blank lines are only for readability; nothing here
   * depends on registration order.
   */
  public DataSenseTypeResolverRegistry() {

    // Flow handling is split into three entries: the flow itself, plus the nested ScopeIn and
    // ScopeOut resolvers under their own identifiers. FlowTypeResolver receives no identifiers,
    // unlike the scoped resolvers further down.
    register(COMPONENT_IDENTIFIER_FLOW, new FlowTypeResolver());
    register(COMPONENT_IDENTIFIER_FLOW_SCOPE_IN, new FlowTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_FLOW_SCOPE_OUT, new FlowTypeResolver.ScopeOut());

    // A subflow is typed with the same resolver class as a flow. It has no scope-in or scope-out
    // entries of its own in this registry.
    register(COMPONENT_IDENTIFIER_SUBFLOW, new FlowTypeResolver());
    register(COMPONENT_IDENTIFIER_LOGGER, new LoggerTypeResolver());
    register(COMPONENT_IDENTIFIER_COLLECTION_SPLITTER, new CollectionSplitterTypeResolver());
    register(COMPONENT_IDENTIFIER_SCHEDULER, new SchedulerTypeResolver());
    register(COMPONENT_IDENTIFIER_TRANSFORM, new TransformTypeResolver());
    register(COMPONENT_IDENTIFIER_OPERATION_CALL, new OperationCallTypeResolver());
    register(COMPONENT_IDENTIFIER_SET_PAYLOAD_ATTRIBUTES, new SetPayloadAttributesTypeResolver());
    register(COMPONENT_IDENTIFIER_SET_PAYLOAD, new SetPayloadTypeResolver());
    register(COMPONENT_IDENTIFIER_SET_VARIABLE, new SetVariableTypeResolver());
    register(COMPONENT_IDENTIFIER_REMOVE_VARIABLE, new RemoveVariableTypeResolver());

    register(COMPONENT_IDENTIFIER_PROCESSOR_CHAIN, new ProcessorChainTypeResolver());
    // A container is resolved exactly like a processor chain, through a second
    // ProcessorChainTypeResolver instance.
    register(COMPONENT_IDENTIFIER_CONTAINER, new ProcessorChainTypeResolver());
    register(COMPONENT_IDENTIFIER_UNKNOWN_PROCESSOR, new UnknownProcessorTypeResolver());

    register(COMPONENT_IDENTIFIER_PARSE_TEMPLATE, new ParseTemplateTypeResolver());

    register(COMPONENT_IDENTIFIER_CHOICE, new ChoiceTypeResolver());
    // The when and otherwise branches are registered with nested classes of ChoiceTypeResolver,
    // each keyed by its own identifier.
    register(COMPONENT_IDENTIFIER_WHEN, new ChoiceTypeResolver.ChoiceWhenTypeResolver());
    register(COMPONENT_IDENTIFIER_OTHERWISE, new ChoiceTypeResolver.ChoiceOtherwiseTypeResolver());
    register(COMPONENT_IDENTIFIER_ENRICHER, new EnricherTypeResolver());

    // For-each and parallel for-each each register only a scope-in resolver. Neither has a
    // scope-out entry here.
    register(COMPONENT_IDENTIFIER_FOREACH, new ForEachTypeResolver());
    register(COMPONENT_IDENTIFIER_FOREACH_SCOPE_IN, new ForEachTypeResolver.ForEachScopeIn());

    register(COMPONENT_IDENTIFIER_PARALLEL_FOREACH, new ParallelForEachTypeResolver());
    register(COMPONENT_IDENTIFIER_PARALLEL_FOREACH_SCOPE_IN, new ParallelForEachTypeResolver.ParallelForEachScopeIn());

    register(COMPONENT_IDENTIFIER_SCATTER_GATHER, new ScatterGatherTypeResolver());
    register(COMPONENT_IDENTIFIER_ROUTE, new RouteTypeResolver());
    register(COMPONENT_IDENTIFIER_FLOW_REF, new FlowRefTypeResolver());

    register(COMPONENT_IDENTIFIER_TRY, new TryTypeResolver());
    register(COMPONENT_IDENTIFIER_ERROR_HANDLER, new ErrorHandlerTypeResolver());
    register(COMPONENT_IDENTIFIER_GLOBAL_ERROR_HANDLER, new GlobalErrorHandlerTypeResolver());
    // On-error-continue and on-error-propagate share one class and differ only in the boolean:
    // true for continue, false for propagate. Both share the single on-error scope-in resolver
    // registered below.
    register(COMPONENT_IDENTIFIER_ON_ERROR_CONTINUE, new OnErrorTypeResolver(true));
    register(COMPONENT_IDENTIFIER_ON_ERROR_PROPAGATE, new OnErrorTypeResolver(false));
    register(COMPONENT_IDENTIFIER_ON_ERROR_SCOPE_IN, new OnErrorTypeResolver.ScopeIn());

    register(COMPONENT_IDENTIFIER_FIRST_SUCCESSFUL, new FirstSuccessfulTypeResolver());

    // The until-successful resolver is handed its scope-in and scope-out identifiers, and the next
    // two lines register resolvers under those same identifiers. If either identifier is renamed,
    // it must change in both places to keep the pair matched.
    register(COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL,
             new UntilSuccessfulTypeResolver(COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_OUT));
    // The generic ScopeTypeResolver.ScopeIn and ScopeOut serve every scope here that has no
    // specialised nested resolver.
    register(COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_UNTIL_SUCCESSFUL_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());

    register(COMPONENT_IDENTIFIER_ROUND_ROBIN, new RoundRobinTypeResolver());

    // Async follows the same pattern as until-successful: the identifiers given to the constructor
    // match the two registrations that follow it.
    register(COMPONENT_IDENTIFIER_ASYNC,
             new AsyncTypeResolver(COMPONENT_IDENTIFIER_ASYNC_SCOPE_IN, COMPONENT_IDENTIFIER_ASYNC_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_ASYNC_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_ASYNC_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());

    register(COMPONENT_IDENTIFIER_EE_CACHE, new EECacheTypeResolver());

    register(COMPONENT_IDENTIFIER_TRACING, new WithCorrelationIdScopeTypeResolver());

    // The batch job gets a specialised scope-in resolver, BatchJobTypeResolver.ScopeIn, but its
    // scope-out uses the generic ScopeTypeResolver.ScopeOut.
    register(COMPONENT_IDENTIFIER_BATCH_JOB,
             new BatchJobTypeResolver(COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_IN, COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_IN, new BatchJobTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_BATCH_JOB_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    // Process-records and batch-step take no scope identifiers. On-complete and aggregator each
    // get a specialised scope-in resolver paired with the generic scope-out.
    register(COMPONENT_IDENTIFIER_BATCH_PROCESS_RECORDS, new BatchProcessRecordsTypeResolver());
    register(COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE,
             new BatchOnCompleteTypeResolver(COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_IN, new BatchOnCompleteTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_BATCH_ON_COMPLETE_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_BATCH_STEP, new BatchStepTypeResolver());
    register(COMPONENT_IDENTIFIER_BATCH_AGGREGATOR,
             new BatchAggregatorTypeResolver(COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_IN, new BatchAggregatorTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_BATCH_AGGREGATOR_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());

    // The MUnit test resolver gets its own ScopeIn, while its scope-out is generic. The behavior,
    // execution and validation sections below are registered as separate plain resolvers without
    // scope identifiers.
    register(COMPONENT_IDENTIFIER_MUNIT_TEST,
             new MUnitTestTypeResolver(COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_IN, COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_IN, new MUnitTestTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MUNIT_TEST_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_MUNIT_TEST_BEHAVIOR, new MUnitTestBehaviorTypeResolver());
    register(COMPONENT_IDENTIFIER_MUNIT_TEST_EXECUTION, new MUnitTestExecutionTypeResolver());
    register(COMPONENT_IDENTIFIER_MUNIT_TEST_VALIDATION, new MUnitTestValidationTypeResolver());
    // The before-suite, after-suite, before-test and after-test hooks all follow one shape. Each
    // hook's resolver is built with its scope-in and scope-out identifiers, and both scopes use
    // the generic ScopeTypeResolver classes.
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE,
             new MUnitBeforeSuiteTypeResolver(COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_IN,
                                              COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE,
             new MUnitAfterSuiteTypeResolver(COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST,
             new MUnitBeforeTestTypeResolver(COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());

    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST,
             new MUnitAfterTestTypeResolver(COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_IN,
                                            COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    // The MUnit set-event and set-null-payload resolvers are registered without scope identifiers.
    register(COMPONENT_IDENTIFIER_MUNIT_SET_EVENT, new MUnitSetEventTypeResolver());
    register(COMPONENT_IDENTIFIER_MUNIT_SET_NULL_PAYLOAD, new MUnitSetNullPayloadTypeResolver());

    // The time-based, group-based and size-based aggregators all map to AggregatorTypeResolver,
    // each with its own instance. The aggregator listener has a resolver class of its own.
    register(COMPONENT_IDENTIFIER_AGGREGATORS_AGGREGATOR_LISTENER, new AggregatorListenerTypeResolver());
    register(COMPONENT_IDENTIFIER_AGGREGATORS_TIME_BASED_AGGREGATOR, new AggregatorTypeResolver());
    register(COMPONENT_IDENTIFIER_AGGREGATORS_GROUP_BASED_AGGREGATOR, new AggregatorTypeResolver());
    register(COMPONENT_IDENTIFIER_AGGREGATORS_SIZE_BASED_AGGREGATOR, new AggregatorTypeResolver());
    // Incremental-aggregation and aggregation-complete share AggregatorRouteTypeResolver, and both
    // rely on the single route scope-in resolver registered two lines below.
    register(COMPONENT_IDENTIFIER_AGGREGATORS_INCREMENTAL_AGGREGATION, new AggregatorRouteTypeResolver());
    register(COMPONENT_IDENTIFIER_AGGREGATORS_AGGREGATION_COMPLETE, new AggregatorRouteTypeResolver());
    register(COMPONENT_IDENTIFIER_AGGREGATORS_ROUTE_SCOPE_IN, new AggregatorRouteTypeResolver.ScopeIn());

    register(COMPONENT_IDENTIFIER_RAISE_ERROR, new RaiseErrorTypeResolver());

    // The HTTP policy proxy, source and operation each follow the constructor-plus-generic-scopes
    // pattern. Each scope-in and scope-out identifier passed in is registered right after its
    // outer resolver.
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY,
             new HttpPolicyProxyTypeResolver(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_IN,
                                             COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE,
             new HttpPolicySourceTypeResolver(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_IN,
                                              COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_SOURCE_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION,
             new HttpPolicyOperationTypeResolver(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_IN,
                                                 COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_OUT));
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_IN, new ScopeTypeResolver.ScopeIn());
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_OPERATION_SCOPE_OUT, new ScopeTypeResolver.ScopeOut());
    // Execute-next is the only HTTP policy element registered without scope identifiers.
    register(COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_EXECUTE_NEXT, new HttpPolicyExecuteNextTypeResolver());
  }
}
