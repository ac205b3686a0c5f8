/*
 * Boots a Micronaut ApplicationContext with every database-touching step switched off, then checks
 * that the framework's beans resolve and that configuration properties reach them. start merges
 * per-test entries over fixed defaults and runs the context, and each test closes its context
 * through try-with-resources. One test pins the exact set of Handler implementations and the
 * number of RsqlOperator beans, and resolves the parsers, schema manager, executors and HTTP
 * exception handlers. The other sets the paging maximum and the exception-handler switches and
 * checks their effect.
 */
package sx.microservices.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.context.ApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.config.storage.RegistryStoragePagingConfig;
import sx.microservices.framework.http.HttpRegistryExceptionHandler;
import sx.microservices.framework.http.HttpTimeoutExceptionHandler;
import sx.microservices.framework.service.registry.impl.SchemaRegistryInitializer;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.filter.RsqlOperator;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.search.SearchParser;
import sx.microservices.framework.storage.query.sorting.SortParser;
import sx.microservices.registry.handlers.Handler;

/**
 * The framework's beans resolve through their bean definitions, without a database.
 */
class BeanDefinitionsTest {

    private static ApplicationContext start(Map<String, Object> extra) {
        // Without start-up and with nothing created at construction, no bean calls the database.
        Map<String, Object> properties = new HashMap<>(Map.of(
                "registry.context.initialize-on-startup", false,
                "registry.repository.collection.auto-create", false,
                "registry.repository.index.auto-create", false,
                "registry.repository.index.auto-create-view", false,
                "arangodb.database", "beans"));
        // Applied after the defaults, so a test can override any of them. The copy into a HashMap
        // is needed because a map from Map.of cannot be modified.
        properties.putAll(extra);
        return ApplicationContext.run(properties);
    }

    @Test
    void frameworkBeansResolve() {
        try (ApplicationContext context = start(Map.of())) {
            // The test expects the start-up initializer bean to be missing altogether, not just
            // idle, when initialize-on-startup is false.
            assertFalse(context.containsBean(SchemaRegistryInitializer.class));
            // Compared as a set of simple class names, so the assertion fails if a handler is
            // added, removed or renamed, but not if the order changes.
            Set<String> handlers = context.getBeansOfType(Handler.class).stream()
                    .map(h -> h.getClass().getSimpleName()).collect(Collectors.toSet());
            assertEquals(Set.of("MetricStartedHandler", "MetricReporterHandler", "SystemExcludeFieldHandler",
                    "LinkSupplyHandler", "DocumentIdentifierValidationHandler", "DocumentSaveLinksValidationHandler",
                    "DocumentInboundLinksValidationHandler", "TransactionStartHandler", "TransactionCommitHandler"),
                    handlers);
            // An exact count, so adding or removing an RSQL operator bean means changing this
            // number.
            assertEquals(10, context.getBeansOfType(RsqlOperator.class).size());
            for (Class<?> type : List.of(FilterParser.class, SearchParser.class, SortParser.class, LimitParser.class,
                    ResultParser.class, SchemaManager.class, Executors.class, HttpRegistryExceptionHandler.class,
                    HttpTimeoutExceptionHandler.class)) {
                // getBean throws if the bean cannot be created, so this loop also fails on a
                // missing bean, and the simple name labels any assertion failure.
                assertNotNull(context.getBean(type), type.getSimpleName());
            }
            // Besides resolving, the executors bean must expose a non-null io() executor.
            assertNotNull(context.getBean(Executors.class).io());
        }
    }

    @Test
    void settingsReachConfigurationAndSwitches() {
        try (ApplicationContext context = start(Map.of(
                "registry.storage.paging.per-page-maximum", 50,
                "registry.http.exception-handler.registry-enabled", false,
                "registry.http.exception-handler.timeout-enabled", false))) {
            assertEquals(50, context.getBean(RegistryStoragePagingConfig.class).getPerPageMaximum());
            // start set the auto-create default to false, so this shows the repository config
            // reads registry.repository.collection.auto-create.
            assertFalse(context.getBean(RegistryRepositoryConfig.class).getCollection().isAutoCreate());
            // With their enabled switches false, neither exception-handler bean is created.
            assertFalse(context.containsBean(HttpRegistryExceptionHandler.class));
            assertFalse(context.containsBean(HttpTimeoutExceptionHandler.class));
        }
    }
}
