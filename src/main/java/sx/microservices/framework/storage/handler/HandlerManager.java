/*
 * Builds and caches, for one storage schema, the ordered lists of enabled handlers to run before
 * or after each kind of storage operation: exist, count, find, search, paging, create, save,
 * update, unlink, delete and delete-hide. Each public getter reads its own AtomicReference slot.
 * On the first call it fills that slot, under a lock on the slot, by calling the matching compute
 * method. That method passes the shared handler list and the schema to computeSorted, together
 * with an instanceof test and a stage test. computeSorted keeps only enabled handlers that support
 * the schema and pass both tests, then sorts them. Once filled, a slot is never refilled, so later
 * changes to the handler list or to a handler's enabled state are not seen by that slot.
 */
package sx.microservices.framework.storage.handler;

import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.Toggleable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CountHandler;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.ExistHandler;
import sx.microservices.registry.handlers.contract.FindHandler;
import sx.microservices.registry.handlers.contract.PagingHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.SearchHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;

/**
 * The type parameter T lets the find, search, paging, create, save, update and unlink getters
 * return lists typed to the document type; the exist, count, delete and delete-hide lists take no
 * type argument. Beyond the schema and the handler list, an instance's only state is its 22 lazily
 * filled slots.
 */
public class HandlerManager<T extends Document> {

    /**
     * Eleven BEFORE-stage slots, one per operation kind. A slot starts as null, meaning not yet
     * computed. After its getter's first call it holds either the computed list or the slot object
     * itself, used as a marker for a null result, which is why the slots are typed as Object. Each
     * slot is also the lock its getter synchronizes on.
     */
    private final AtomicReference<Object> beforeExistHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeCountHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeFindHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeSearchHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforePagingHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeCreateHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeSaveHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeUpdateHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeUnlinkHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeDeleteHandlers = new AtomicReference<>();
    private final AtomicReference<Object> beforeDeleteHideHandlers = new AtomicReference<>();

    /**
     * Eleven AFTER-stage slots that follow the same rules as the BEFORE slots. Each slot is filled
     * and locked on its own, so computing an AFTER list never waits on the BEFORE list of the same
     * kind.
     */
    private final AtomicReference<Object> afterExistHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterCountHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterFindHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterSearchHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterPagingHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterCreateHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterSaveHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterUpdateHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterUnlinkHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterDeleteHandlers = new AtomicReference<>();
    private final AtomicReference<Object> afterDeleteHideHandlers = new AtomicReference<>();

    /**
     * Наименование хранилища.
     */
    private final String schema;

    /**
     * Every candidate handler, of all kinds and stages. Each compute method filters this same
     * list, so a handler that implements several contract interfaces shows up in several cached
     * lists.
     */
    private final List<Handler> handlers;

    /* *********************************************************************************************
     *  Утилиты.
     * **********************************************************************************************
     */

    public HandlerManager(String schema, List<Handler> handlers) {
        // The schema is passed to each handler's support check in computeSorted. It is fixed for
        // the life of the instance, and every cached list is valid only for it.
        this.schema = schema;
        // The list is kept by reference, not copied. Elements added or removed before a getter's
        // first call are seen by that getter; later changes are not.
        this.handlers = handlers;
    }


    /**
     * Отфильтровать и отсортировать список обработчиков.
     *
     * @param schema                алиас хранилища
     * @param handlers              список всех доступных обработчиков
     * @param typePredicate         фильтр по типу хендлера
     * @param stagePredicate        фильтр по стадии обработки хендлера
     *
     * @param <H> тип хендлера
     *
     * @return  отфильтрованный  и  отсортированный список обработчиков,  если список обработчиков
     * не пустой. Если список обработчиков пустой или ли все хендлеры не подошли - вернется пустой
     * список.
     */
    private <H extends Handler> List<H> computeSorted(String schema,
                                                      List<Handler> handlers,
                                                      Predicate<Handler> typePredicate,
                                                      Predicate<Handler> stagePredicate) {
        // CollectionUtils.isEmpty is true for both null and an empty list, so a manager built
        // without handlers returns empty lists instead of failing on stream().
        if (CollectionUtils.isEmpty(handlers)) {
            return Collections.emptyList();
        }

        // A handler must pass four filters in this order: enabled flag, schema support, interface
        // type, then stage. Example: for schema "orders", take A (enabled, supports "orders",
        // ExistHandler, BEFORE), B (the same but disabled) and C (the same as A but AFTER);
        // computeBeforeExistHandlers keeps only [A]. The cast to H is unchecked and never fails
        // here because of erasure. sorted() without a comparator uses the elements' natural
        // ordering and throws ClassCastException for elements that are not Comparable.
        return handlers.stream()
                .filter(Toggleable::isEnabled)
                .filter(h -> h.support(schema))
                .filter(typePredicate)
                .filter(stagePredicate)
                .map(h -> (H) h)
                .sorted()
                .collect(Collectors.toList());
    }

    /* *********************************************************************************************
     *  Compute методы.
     * **********************************************************************************************
     */

    private List<ExistHandler> computeBeforeExistHandlers() {
        // The compute methods differ only in the interface they test and the stage they accept. A
        // handler whose stage is neither BEFORE nor AFTER is never returned by any getter.
        return computeSorted(schema, handlers, h -> h instanceof ExistHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<CountHandler> computeBeforeCountHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof CountHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<FindHandler<T>> computeBeforeFindHandlers() {
        // The instanceof test uses the raw interface, so a FindHandler declared for any document
        // type passes if it supports this schema; the FindHandler<T> typing of the result is
        // nominal. The same holds for every generic contract tested here.
        return computeSorted(schema, handlers, h -> h instanceof FindHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<SearchHandler<T>> computeBeforeSearchHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof SearchHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<PagingHandler<T>> computeBeforePagingHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof PagingHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<CreateHandler<T>> computeBeforeCreateHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof CreateHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<SaveHandler<T>> computeBeforeSaveHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof SaveHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<UpdateHandler<T>> computeBeforeUpdateHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof UpdateHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<UnlinkHandler<T>> computeBeforeUnlinkHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof UnlinkHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<DeleteHandler> computeBeforeDeleteHandlers() {
        // Delete and delete-hide handlers are tested against separate interfaces and cached in
        // separate slots, so each of the two operations gets its own ordered list.
        return computeSorted(schema, handlers, h -> h instanceof DeleteHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<DeleteHideHandler> computeBeforeDeleteHideHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof DeleteHideHandler, h -> h.stage() == HandlerStage.BEFORE);
    }

    private List<ExistHandler> computeAfterExistHandlers() {
        // The AFTER compute methods repeat the BEFORE interface tests and change only the stage
        // test. A handler meant for both stages must therefore be registered once per stage.
        return computeSorted(schema, handlers, h -> h instanceof ExistHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<CountHandler> computeAfterCountHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof CountHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<FindHandler<T>> computeAfterFindHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof FindHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<SearchHandler<T>> computeAfterSearchHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof SearchHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<PagingHandler<T>> computeAfterPagingHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof PagingHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<CreateHandler<T>> computeAfterCreateHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof CreateHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<SaveHandler<T>> computeAfterSaveHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof SaveHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<UpdateHandler<T>> computeAfterUpdateHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof UpdateHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<UnlinkHandler<T>> computeAfterUnlinkHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof UnlinkHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<DeleteHandler> computeAfterDeleteHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof DeleteHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    private List<DeleteHideHandler> computeAfterDeleteHideHandlers() {
        return computeSorted(schema, handlers, h -> h instanceof DeleteHideHandler, h -> h.stage() == HandlerStage.AFTER);
    }

    /* *********************************************************************************************
     *  Getter методы.
     * **********************************************************************************************
     */

    /**
     * Получить отсортированный список обработчиков событий БД до проверки существования для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<ExistHandler> getBeforeExistHandlers() {
        // Fast path: a non-null read means the slot is filled, so every call after the first
        // returns without taking the lock.
        Object value = beforeExistHandlers.get();
        if (value == null) {
            // Only this slot is locked. Concurrent first calls for different kinds compute in
            // parallel, while concurrent first calls for this kind compute once.
            synchronized (beforeExistHandlers) {
                // The slot is read again inside the lock because another thread may have filled it
                // between the first read and taking the lock. Without this second read, the list
                // would be computed twice and the first result replaced.
                value = beforeExistHandlers.get();
                if (value == null) {
                    List<ExistHandler> actualValue = computeBeforeExistHandlers();
                    // A null result is swapped for the slot object itself, so the slot stops being
                    // null and the computation is not retried on every call. computeSorted returns
                    // a list in both branches, so with it this marker is not stored.
                    value = (actualValue == null) ? beforeExistHandlers : actualValue;
                    // AtomicReference.set is a volatile write, so a thread that sees this value in
                    // the unlocked first read also sees the fully built list.
                    beforeExistHandlers.set(value);
                }
            }
        }
        // The marker maps back to null. Otherwise the cached list is returned as is, the same
        // instance for every caller, so changing it changes what every later caller of this getter
        // receives.
        return (List<ExistHandler>) ((value == beforeExistHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до подсчета для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<CountHandler> getBeforeCountHandlers() {
        // Same double-checked lazy fill as getBeforeExistHandlers, with beforeCountHandlers
        // serving as both the slot and the lock.
        Object value = beforeCountHandlers.get();
        if (value == null) {
            synchronized (beforeCountHandlers) {
                value = beforeCountHandlers.get();
                if (value == null) {
                    List<CountHandler> actualValue = computeBeforeCountHandlers();
                    value = (actualValue == null) ? beforeCountHandlers : actualValue;
                    beforeCountHandlers.set(value);
                }
            }
        }
        return (List<CountHandler>) ((value == beforeCountHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<FindHandler<T>> getBeforeFindHandlers() {
        Object value = beforeFindHandlers.get();
        if (value == null) {
            synchronized (beforeFindHandlers) {
                value = beforeFindHandlers.get();
                if (value == null) {
                    // The list is computed once. A handler whose enabled flag changes after this
                    // point stays in, or out of, the cached BEFORE find list for the life of this
                    // manager.
                    List<FindHandler<T>> actualValue = computeBeforeFindHandlers();
                    value = (actualValue == null) ? beforeFindHandlers : actualValue;
                    beforeFindHandlers.set(value);
                }
            }
        }
        return (List<FindHandler<T>>) ((value == beforeFindHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до расширенного поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<SearchHandler<T>> getBeforeSearchHandlers() {
        Object value = beforeSearchHandlers.get();
        if (value == null) {
            synchronized (beforeSearchHandlers) {
                value = beforeSearchHandlers.get();
                if (value == null) {
                    // The list is built from handlers that pass instanceof SearchHandler, in the
                    // sort order computeSorted produces, which callers can rely on as their run
                    // order.
                    List<SearchHandler<T>> actualValue = computeBeforeSearchHandlers();
                    value = (actualValue == null) ? beforeSearchHandlers : actualValue;
                    beforeSearchHandlers.set(value);
                }
            }
        }
        return (List<SearchHandler<T>>) ((value == beforeSearchHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до страничного поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<PagingHandler<T>> getBeforePagingHandlers() {
        Object value = beforePagingHandlers.get();
        if (value == null) {
            synchronized (beforePagingHandlers) {
                value = beforePagingHandlers.get();
                if (value == null) {
                    // Paging handlers get their own slot, so a handler that is both a
                    // SearchHandler and a PagingHandler is sorted separately into each list, and
                    // both lists keep the same relative order for it.
                    List<PagingHandler<T>> actualValue = computeBeforePagingHandlers();
                    value = (actualValue == null) ? beforePagingHandlers : actualValue;
                    beforePagingHandlers.set(value);
                }
            }
        }
        return (List<PagingHandler<T>>) ((value == beforePagingHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до создания для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<CreateHandler<T>> getBeforeCreateHandlers() {
        Object value = beforeCreateHandlers.get();
        if (value == null) {
            synchronized (beforeCreateHandlers) {
                value = beforeCreateHandlers.get();
                if (value == null) {
                    // If computeBeforeCreateHandlers throws, for example from sorted() on a
                    // non-Comparable handler, nothing is set, the slot stays null and the next
                    // call tries again.
                    List<CreateHandler<T>> actualValue = computeBeforeCreateHandlers();
                    value = (actualValue == null) ? beforeCreateHandlers : actualValue;
                    beforeCreateHandlers.set(value);
                }
            }
        }
        return (List<CreateHandler<T>>) ((value == beforeCreateHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до сохранения для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<SaveHandler<T>> getBeforeSaveHandlers() {
        Object value = beforeSaveHandlers.get();
        if (value == null) {
            synchronized (beforeSaveHandlers) {
                value = beforeSaveHandlers.get();
                if (value == null) {
                    // Save handlers are selected by their own interface test, so a handler
                    // registered for create only never appears in this list.
                    List<SaveHandler<T>> actualValue = computeBeforeSaveHandlers();
                    value = (actualValue == null) ? beforeSaveHandlers : actualValue;
                    beforeSaveHandlers.set(value);
                }
            }
        }
        return (List<SaveHandler<T>>) ((value == beforeSaveHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до обновления для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<UpdateHandler<T>> getBeforeUpdateHandlers() {
        Object value = beforeUpdateHandlers.get();
        if (value == null) {
            synchronized (beforeUpdateHandlers) {
                value = beforeUpdateHandlers.get();
                if (value == null) {
                    // The lock on beforeUpdateHandlers is held for the whole computation, so other
                    // first callers of this getter block until the sorted list is ready.
                    List<UpdateHandler<T>> actualValue = computeBeforeUpdateHandlers();
                    value = (actualValue == null) ? beforeUpdateHandlers : actualValue;
                    beforeUpdateHandlers.set(value);
                }
            }
        }
        return (List<UpdateHandler<T>>) ((value == beforeUpdateHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до отвязки для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<UnlinkHandler<T>> getBeforeUnlinkHandlers() {
        Object value = beforeUnlinkHandlers.get();
        if (value == null) {
            synchronized (beforeUnlinkHandlers) {
                value = beforeUnlinkHandlers.get();
                if (value == null) {
                    // Unlink handlers are typed to T like the other document-bearing contracts,
                    // and like them they pass the raw instanceof test regardless of their declared
                    // document type.
                    List<UnlinkHandler<T>> actualValue = computeBeforeUnlinkHandlers();
                    value = (actualValue == null) ? beforeUnlinkHandlers : actualValue;
                    beforeUnlinkHandlers.set(value);
                }
            }
        }
        return (List<UnlinkHandler<T>>) ((value == beforeUnlinkHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до удаления для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<DeleteHandler> getBeforeDeleteHandlers() {
        Object value = beforeDeleteHandlers.get();
        if (value == null) {
            synchronized (beforeDeleteHandlers) {
                value = beforeDeleteHandlers.get();
                if (value == null) {
                    // The delete list has no type argument because DeleteHandler is tested and
                    // returned as a raw type.
                    List<DeleteHandler> actualValue = computeBeforeDeleteHandlers();
                    value = (actualValue == null) ? beforeDeleteHandlers : actualValue;
                    beforeDeleteHandlers.set(value);
                }
            }
        }
        return (List<DeleteHandler>) ((value == beforeDeleteHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД до скрытия для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<DeleteHideHandler> getBeforeDeleteHideHandlers() {
        Object value = beforeDeleteHideHandlers.get();
        if (value == null) {
            synchronized (beforeDeleteHideHandlers) {
                value = beforeDeleteHideHandlers.get();
                if (value == null) {
                    // The delete-hide list is built independently of the delete list. Each has its
                    // own slot and lock, so filling one never fills the other.
                    List<DeleteHideHandler> actualValue = computeBeforeDeleteHideHandlers();
                    value = (actualValue == null) ? beforeDeleteHideHandlers : actualValue;
                    beforeDeleteHideHandlers.set(value);
                }
            }
        }
        return (List<DeleteHideHandler>) ((value == beforeDeleteHideHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после проверки существования для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<ExistHandler> getAfterExistHandlers() {
        Object value = afterExistHandlers.get();
        if (value == null) {
            synchronized (afterExistHandlers) {
                value = afterExistHandlers.get();
                if (value == null) {
                    // First fill of the AFTER exist slot. It runs the same four filters as the
                    // BEFORE exist list, except that only handlers whose stage() is AFTER are
                    // kept.
                    List<ExistHandler> actualValue = computeAfterExistHandlers();
                    value = (actualValue == null) ? afterExistHandlers : actualValue;
                    afterExistHandlers.set(value);
                }
            }
        }
        return (List<ExistHandler>) ((value == afterExistHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после подсчета для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<CountHandler> getAfterCountHandlers() {
        Object value = afterCountHandlers.get();
        if (value == null) {
            synchronized (afterCountHandlers) {
                value = afterCountHandlers.get();
                if (value == null) {
                    // An empty result from computeSorted is cached like any other list, so a
                    // schema with no AFTER count handlers filters the handler list only once.
                    List<CountHandler> actualValue = computeAfterCountHandlers();
                    value = (actualValue == null) ? afterCountHandlers : actualValue;
                    afterCountHandlers.set(value);
                }
            }
        }
        return (List<CountHandler>) ((value == afterCountHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<FindHandler<T>> getAfterFindHandlers() {
        Object value = afterFindHandlers.get();
        if (value == null) {
            synchronized (afterFindHandlers) {
                value = afterFindHandlers.get();
                if (value == null) {
                    // The AFTER find list is cached apart from the BEFORE find list, so the first
                    // call to either getter does not fill the other.
                    List<FindHandler<T>> actualValue = computeAfterFindHandlers();
                    value = (actualValue == null) ? afterFindHandlers : actualValue;
                    afterFindHandlers.set(value);
                }
            }
        }
        return (List<FindHandler<T>>) ((value == afterFindHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после расширенного поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<SearchHandler<T>> getAfterSearchHandlers() {
        Object value = afterSearchHandlers.get();
        if (value == null) {
            synchronized (afterSearchHandlers) {
                value = afterSearchHandlers.get();
                if (value == null) {
                    // Computed at most once per manager, under the afterSearchHandlers lock, after
                    // the double check above confirms the slot is still empty.
                    List<SearchHandler<T>> actualValue = computeAfterSearchHandlers();
                    value = (actualValue == null) ? afterSearchHandlers : actualValue;
                    afterSearchHandlers.set(value);
                }
            }
        }
        return (List<SearchHandler<T>>) ((value == afterSearchHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после страничного поиска для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<PagingHandler<T>> getAfterPagingHandlers() {
        Object value = afterPagingHandlers.get();
        if (value == null) {
            synchronized (afterPagingHandlers) {
                value = afterPagingHandlers.get();
                if (value == null) {
                    // The AFTER paging list is sorted by the same natural ordering as the BEFORE
                    // paging list, so a handler in both stages has the same relative position in
                    // each.
                    List<PagingHandler<T>> actualValue = computeAfterPagingHandlers();
                    value = (actualValue == null) ? afterPagingHandlers : actualValue;
                    afterPagingHandlers.set(value);
                }
            }
        }
        return (List<PagingHandler<T>>) ((value == afterPagingHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после создания для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<CreateHandler<T>> getAfterCreateHandlers() {
        Object value = afterCreateHandlers.get();
        if (value == null) {
            synchronized (afterCreateHandlers) {
                value = afterCreateHandlers.get();
                if (value == null) {
                    // Whether a handler supports the schema is checked only here, on first fill. A
                    // handler whose support answer later changes is not re-evaluated for this
                    // slot.
                    List<CreateHandler<T>> actualValue = computeAfterCreateHandlers();
                    value = (actualValue == null) ? afterCreateHandlers : actualValue;
                    afterCreateHandlers.set(value);
                }
            }
        }
        return (List<CreateHandler<T>>) ((value == afterCreateHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после сохранения для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<SaveHandler<T>> getAfterSaveHandlers() {
        Object value = afterSaveHandlers.get();
        if (value == null) {
            synchronized (afterSaveHandlers) {
                value = afterSaveHandlers.get();
                if (value == null) {
                    // The result is kept even if it is empty, so later calls of
                    // getAfterSaveHandlers return the same list object without filtering again.
                    List<SaveHandler<T>> actualValue = computeAfterSaveHandlers();
                    value = (actualValue == null) ? afterSaveHandlers : actualValue;
                    afterSaveHandlers.set(value);
                }
            }
        }
        return (List<SaveHandler<T>>) ((value == afterSaveHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после обновления для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<UpdateHandler<T>> getAfterUpdateHandlers() {
        Object value = afterUpdateHandlers.get();
        if (value == null) {
            synchronized (afterUpdateHandlers) {
                value = afterUpdateHandlers.get();
                if (value == null) {
                    // Locking on afterUpdateHandlers rather than on this manager keeps first calls
                    // of other getters from blocking behind this computation.
                    List<UpdateHandler<T>> actualValue = computeAfterUpdateHandlers();
                    value = (actualValue == null) ? afterUpdateHandlers : actualValue;
                    afterUpdateHandlers.set(value);
                }
            }
        }
        return (List<UpdateHandler<T>>) ((value == afterUpdateHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после отвязки для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<UnlinkHandler<T>> getAfterUnlinkHandlers() {
        Object value = afterUnlinkHandlers.get();
        if (value == null) {
            synchronized (afterUnlinkHandlers) {
                value = afterUnlinkHandlers.get();
                if (value == null) {
                    // Unlink handlers for the AFTER stage are selected by the raw UnlinkHandler
                    // test and returned in sorted order as UnlinkHandler<T>.
                    List<UnlinkHandler<T>> actualValue = computeAfterUnlinkHandlers();
                    value = (actualValue == null) ? afterUnlinkHandlers : actualValue;
                    afterUnlinkHandlers.set(value);
                }
            }
        }
        return (List<UnlinkHandler<T>>) ((value == afterUnlinkHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после удаления для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<DeleteHandler> getAfterDeleteHandlers() {
        Object value = afterDeleteHandlers.get();
        if (value == null) {
            synchronized (afterDeleteHandlers) {
                value = afterDeleteHandlers.get();
                if (value == null) {
                    // The AFTER delete list is filled once and then shared. Callers that need to
                    // change the list should work on their own copy so that other callers are not
                    // affected.
                    List<DeleteHandler> actualValue = computeAfterDeleteHandlers();
                    value = (actualValue == null) ? afterDeleteHandlers : actualValue;
                    afterDeleteHandlers.set(value);
                }
            }
        }
        return (List<DeleteHandler>) ((value == afterDeleteHandlers) ? null : value);
    }

    /**
     * Получить отсортированный список обработчиков событий БД после скрытия для текущего хранилища.
     *
     * @return  список обработчиков. Не null.
     */
    public List<DeleteHideHandler> getAfterDeleteHideHandlers() {
        Object value = afterDeleteHideHandlers.get();
        if (value == null) {
            synchronized (afterDeleteHideHandlers) {
                value = afterDeleteHideHandlers.get();
                if (value == null) {
                    // This is the last slot of the twenty-two, with the same lazy, once-only fill
                    // as all the others.
                    List<DeleteHideHandler> actualValue = computeAfterDeleteHideHandlers();
                    value = (actualValue == null) ? afterDeleteHideHandlers : actualValue;
                    afterDeleteHideHandlers.set(value);
                }
            }
        }
        // Converts the marker back to null and returns the shared cached list unchanged.
        return (List<DeleteHideHandler>) ((value == afterDeleteHideHandlers) ? null : value);
    }
}
