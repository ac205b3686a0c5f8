/*
 * Mutable, fluent holder for one page of query results and the request values that produced it:
 * schema, page number, page size, filter, fulltext, sort and expand. Each setter returns this, so
 * calls can be chained. records and expand start as empty lists, and a null argument resets them
 * to a new empty list, so their getters never return null; the other fields stay null until they
 * are set.
 */
package sx.microservices.registry.handlers.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One page of records with the request that produced it. Setters return this.
 *
 * @param <T> the record type
 */
public class Page<T> {

    private String schema;
    private Integer page;
    private Integer perPage;
    private Long totalRows;
    private List<T> records = new ArrayList<>();
    private String filter;
    private String fulltext;
    private String sort;
    private List<String> expand = new ArrayList<>();

    /**
     * @return a new page without records
     */
    public static <T> Page<T> empty() {
        return new Page<>();
    }

    public String getSchema() {
        return schema;
    }

    public Page<T> setSchema(String schema) {
        this.schema = schema;
        return this;
    }

    public Integer getPage() {
        return page;
    }

    public Page<T> setPage(Integer page) {
        this.page = page;
        return this;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public Page<T> setPerPage(Integer perPage) {
        this.perPage = perPage;
        return this;
    }

    /**
     * @return the total number of matching records, null when not counted
     */
    public Long getTotalRows() {
        return totalRows;
    }

    public Page<T> setTotalRows(Long totalRows) {
        this.totalRows = totalRows;
        return this;
    }

    /**
     * @return the records, never null
     */
    public List<T> getRecords() {
        return records;
    }

    public Page<T> setRecords(Collection<T> records) {
        // The argument is copied, so later changes to it do not reach the page, whereas getRecords
        // returns the live list and changes made through it do.
        this.records = records == null ? new ArrayList<>() : new ArrayList<>(records);
        return this;
    }

    public String getFilter() {
        return filter;
    }

    public Page<T> setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public String getFulltext() {
        return fulltext;
    }

    public Page<T> setFulltext(String fulltext) {
        this.fulltext = fulltext;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public Page<T> setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public List<String> getExpand() {
        return expand;
    }

    public Page<T> setExpand(List<String> expand) {
        // Unlike setRecords, a non-null list is stored as given, not copied, so the caller and the
        // page share it.
        this.expand = expand == null ? new ArrayList<>() : expand;
        return this;
    }
}
