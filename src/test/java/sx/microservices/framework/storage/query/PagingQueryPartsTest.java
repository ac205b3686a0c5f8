/*
 * Checks two AQL fragment builders without a database. The limit parser turns a page number and
 * page size into a LIMIT clause with bind variables, and the sort parser turns a comma-separated
 * sort string into a SORT clause over a named document variable.
 */
package sx.microservices.framework.storage.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser;
import sx.microservices.framework.storage.query.sorting.impl.ArangoSortParser;

/**
 * Paging rests on the page arithmetic of the limit parser and on the sort translation.
 */
class PagingQueryPartsTest {

    private final ArangoLimitParser limitParser = new ArangoLimitParser();

    @Test
    void pagesBecomeSkipAndShowVariables() {
        // Page 1 skips nothing, so only @to_show is bound and the skip part is left out.
        Query first = limitParser.parsePages(1, 10);
        assertEquals("LIMIT @to_show", first.getQuery());
        assertEquals(Map.of("to_show", 10), first.getVars());

        // Page 3 with size 10 skips (3 - 1) * 10 = 20 rows.
        Query third = limitParser.parsePages(3, 10);
        assertEquals("LIMIT @to_skip, @to_show", third.getQuery());
        assertEquals(Map.of("to_skip", 20, "to_show", 10), third.getVars());

        // A page size of Integer.MAX_VALUE yields an empty query, meaning no LIMIT clause at all.
        assertTrue(limitParser.parsePages(1, Integer.MAX_VALUE).isEmpty());
    }

    @Test
    void sortFieldsBecomeQuotedAttributePaths() {
        // "-" gives DESC and "+" gives ASC; the dotted path a.b becomes one bracket segment per
        // part; the quote inside c"d is escaped in the quoted key.
        Query sort = new ArangoSortParser().parse("-a.b,+c\"d", "t");
        assertEquals("SORT t[\"a\"][\"b\"] DESC, t[\"c\\\"d\"] ASC", sort.getQuery());
        assertTrue(new ArangoSortParser().parse("", "t").isEmpty());
    }
}
