/*
 * Exercises the fulltext argument that storage methods take next to the RSQL filter, using four
 * Article documents in a fresh database. The filter and the fulltext narrow results together. When
 * no sort is given, results come in the view's primary order, title descending. found() runs the
 * fulltext alone, titles() reduces results to their titles, and failure() unwraps the
 * CompletionException thrown by join so tests can check the exception type. The seeded years run
 * from 2001 to 2004 in seeding order, and the traces below rely on that.
 */
package sx.microservices.framework.storage.query.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.storage.query.sorting.Sorter;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * The fulltext argument of exist, count, search and paging over the view v_article (Article.avsc: title
 * text_en with primary sort desc, body text_ru, code identity, meta.tag text_en, year not in the view).
 */
class FulltextSearchTest {

    private static ApplicationContext context;
    private static Storage<Document> articles;
    private static final UserContext USER = UserContextImpl.builder(null).build();

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(Map.of());
        articles = context.getBean(StorageRegistry.class).findOrThrow("Article");
        article("Dragon Winter Garden", "Красная книга", "A-1", "dragon", 2001);
        article("Winter Tales", "Зимняя сказка", "B-2", "tale", 2002);
        article("Garden Stone", "Каменный сад", "Red Fox", "stone", 2003);
        article("Garden Winter", "Зимний сад", "D'4", "winter", 2004);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Each article is joined before the next one is created, so all four exist before any test
     * runs.
     */
    private static void article(String title, String body, String code, String tag, int year) {
        Document document = Document.create("Article");
        document.setExpand("title", title);
        document.setExpand("body", body);
        document.setExpand("code", code);
        document.setExpand("meta", Map.of("tag", tag));
        document.setExpand("year", year);
        articles.create(document, USER).join();
    }

    private static List<Object> titles(List<Document> documents) {
        return documents.stream().map(d -> d.getExpand("title")).collect(Collectors.toList());
    }

    /** Titles found by the fulltext alone, in the order the view's primary sort (title desc) gives. */
    private static List<Object> found(String fulltext) {
        // A null filter leaves only the fulltext to narrow the results.
        return titles(articles.search(null, fulltext, USER).join());
    }

    @Test
    void fulltextNarrowsExistCountSearchAndPaging() {
        // With year>2003 only "Garden Winter" remains, and its title has no "tales", so nothing
        // exists.
        assertTrue(articles.exist(null, "title=search=winter", USER).join());
        assertFalse(articles.exist("year>2003", "title=search=tales", USER).join());

        // Three titles contain winter; year>2001 drops "Dragon Winter Garden" (2001), leaving 2.
        assertEquals(3L, articles.count(null, "title=search=winter", USER).join());
        assertEquals(2L, articles.count("year>2001", "title=search=winter", USER).join());

        // Title descending: "Winter Tales" > "Garden Winter" > "Dragon Winter Garden".
        assertEquals(List.of("Winter Tales", "Garden Winter", "Dragon Winter Garden"), found("title=search=winter"));
        // year<2004 leaves the 2001 and 2002 winter titles; sorted by +year, and with 1 as the
        // fourth argument, only the 2001 one comes back.
        assertEquals(List.of("Dragon Winter Garden"),
                titles(articles.search("year<2004", "title=search=winter", "+year", 1, null, USER).join()));

        // The matches are 2002 and 2004; -year puts 2004 first, so page 2 with size 1 holds the
        // 2002 title, and the total still counts both rows.
        Page<Document> second = articles.paging(2, 1, "year>2001", "title=search=winter", "-year", null, USER).join();
        assertEquals(2L, second.getTotalRows());
        assertEquals(List.of("Winter Tales"), titles(second.getRecords()));
    }

    @Test
    void operatorsMatchThroughTheFieldsAnalyzer() {
        // all tokens, any token, adjacent tokens in order, all but the last word plus a prefix, a prefix
        assertEquals(List.of("Garden Winter", "Dragon Winter Garden"), found("title=search=\"WINTER garden\""));
        assertEquals(List.of("Winter Tales", "Garden Stone"), found("title=searchany=\"stone tales\""));
        assertEquals(List.of("Dragon Winter Garden"), found("title=searchsequence=\"winter garden\""));
        assertEquals(List.of("Winter Tales"), found("title=searchphrase=\"tales win\""));
        // A single word is treated as a prefix, so "Gard" reaches all three Garden titles.
        assertEquals(List.of("Garden Winter", "Garden Stone", "Dragon Winter Garden"), found("title=searchphrase=Gard"));
        assertEquals(List.of("Garden Stone"), found("title=searchprefix=Sto"));
        // == and =in= compare whole values: only the identity-indexed field matches, case-sensitively
        assertEquals(List.of("Garden Stone"), found("code==\"Red Fox\""));
        assertEquals(List.of(), found("code==\"red fox\""));
        assertEquals(List.of(), found("title==\"Winter Tales\""));
        assertEquals(List.of("Garden Stone", "Dragon Winter Garden"), found("code=in=(A-1,\"Red Fox\")"));
        // On the identity field "fox" is not the whole value "Red Fox", so the search finds
        // nothing.
        assertEquals(List.of(), found("code=search=fox"));
        // the field's own analyzer: text_ru, a nested path; a field outside the view matches nothing
        assertEquals(List.of("Winter Tales"), found("body=search=сказка"));
        assertEquals(List.of("Garden Stone"), found("meta.tag=searchany=stone"));
        assertEquals(List.of(), found("year=search=2001"));
        // groups; a phrase takes two variables, so the next comparison must not reuse the second
        assertEquals(List.of("Winter Tales", "Dragon Winter Garden"), found("title=search=winter;code=in=(A-1,B-2)"));
        assertEquals(List.of("Winter Tales", "Garden Winter"), found("title=searchphrase=\"tales win\",code==\"D'4\""));
        // A semicolon joins with and: both the phrase and the text_ru term point to the 2001
        // article.
        assertEquals(List.of("Dragon Winter Garden"), found("title=searchphrase=\"dragon gar\";body=search=красная"));
        // a comparison without a value adds nothing; an empty list finds nothing
        assertEquals(List.of("Dragon Winter Garden"), found("title==\"\";code==A-1"));
        assertEquals(List.of(), found("code=in=(\"\")"));

        // like is not a fulltext operator, and =search= with no value is an error, unlike == ""
        // which is silently dropped.
        assertInstanceOf(RsqlException.class, failure(() -> found("title=like=win")));
        assertInstanceOf(RsqlException.class, failure(() -> found("title=search=")));
    }

    @Test
    void buildersWriteWhatTheParsersAcceptAndFindWhatTheyDescribe() {
        // in() takes a list plus extra values and joins them into one list. A value is quoted when
        // it holds a space or an apostrophe ("winter garden", "D'4") and left bare otherwise
        // (A-1). The join is written as the word "and".
        String fulltext = RsqlFulltext.ofField("title").search("winter garden").and().field("code").in(List.of("A-1"), "D'4").build();
        assertEquals("title=search=\"winter garden\" and code=in=(A-1,\"D'4\")", fulltext);
        assertEquals(List.of("Garden Winter", "Dragon Winter Garden"), found(fulltext));

        // in() with a single value is written as ==, and a nested builder is wrapped in
        // parentheses.
        fulltext = RsqlFulltext.ofField("code").in(List.of("Red Fox")).or().field("title").searchPhrase("tales win")
                .or().rsql(RsqlFulltext.ofField("meta.tag").searchPrefix("drag")).build();
        assertEquals("code==\"Red Fox\" or title=searchphrase=\"tales win\" or (meta.tag=searchprefix=drag)", fulltext);
        assertEquals(List.of("Winter Tales", "Garden Stone", "Dragon Winter Garden"), found(fulltext));

        // The filter builder uses the same value rules; notIn() becomes =out=.
        String filter = Rsql.ofField("year").in(List.of("2004"), "2003").and().field("code").notIn(List.of("B-2"), "D'4").build();
        assertEquals("year=in=(2004,2003) and code=out=(B-2,\"D'4\")", filter);
        // The filter keeps the 2003 and 2004 articles but excludes D'4, leaving only the 2003 one,
        // which searchAny garden also matches.
        assertEquals(List.of("Garden Stone"),
                titles(articles.search(filter, RsqlFulltext.ofField("title").searchAny("garden").build(), USER).join()));

        List<Sorter> sorters = List.of(Sorter.ofField("year", Sorter.Order.DESC), Sorter.ofField("title", Sorter.Order.ASC));
        // Each sorter's user prefix is joined to its field name, giving a sort string that
        // Sorter.ofStrings parses back into equal sorters.
        String sort = sorters.stream().map(s -> s.getType().getUser() + s.getField()).collect(Collectors.joining(","));
        assertEquals(sorters, List.copyOf(Sorter.ofStrings(sort)));
        // Year descending: 2004, 2002, 2001.
        assertEquals(List.of("Garden Winter", "Winter Tales", "Dragon Winter Garden"),
                titles(articles.search(null, "title=search=winter", sort, null, null, USER).join()));
        // Naming the same field twice with opposite orders fails with a ParameterException.
        assertInstanceOf(ParameterException.class, failure(() -> articles.search(null, null, "+year, -year", null, null, USER).join()));
    }

    private static Throwable failure(Runnable call) {
        CompletionException e = assertThrows(CompletionException.class, call::run);
        return e.getCause();
    }
}
