/*
 * Checks one group of per-locale resource files against the metadata.json next to their folder and
 * reports each problem as an Issue through the Context. execute reads metadata.json into
 * configuration, loads every locale file (charset check, subclass parse, duplicate-key collapse),
 * then compares the set of locale files with the configured locales. When en-US is present, it
 * goes on to compare keys, whole-file translation and placeholders against the en-US items.
 * execute stores the Context in a field before parsing, and extractIssueFromJsonMessage reads it,
 * so that method only works for calls made during execute (for example from parse).
 */
package net.pellerex.gs.core;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.stream.JsonParser;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import net.pellerex.gs.common.CharsetDetector;
import net.pellerex.gs.common.Locales;
import net.pellerex.gs.common.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResourceScanner implements Scanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceScanner.class);
    /**
     * Mustache templates for the messages of the locale-file checks: TEMPLATE_2006 reports
     * configured locales that have no file, and TEMPLATE_2007 reports files for locales that are
     * not configured.
     */
    private static final Template TEMPLATE_2006;
    private static final Template TEMPLATE_2007;

    static {
        // The boolean "size" is true for exactly one locale. {{#size}} renders its section only
        // when size is true, and {{^size}} only when it is false. For example, one locale gives
        // "[fr-FR] language ... file exists", and two give "[de-DE/fr-FR] languages ... files
        // exist".
        String message2007 = "The project is configured NOT to support [{{languages}}] {{#size}}language{{/size}}"
                + "{{^size}}languages{{/size}}, but the localized resource {{#size}}file exists{{/size}}{{^size}}files"
                + " exist{{/size}} in project";
        TEMPLATE_2007 = Mustache.compiler().compile(new StringReader(message2007));

        String message2006 =
                "The project is configured to support [{{languages}}] {{#size}}language{{/size}}" +
                        "{{^size}}languages{{/size}}, but the localized resource {{#size}}file is{{/size}}" +
                        "{{^size}}files are{{/size}} missed";
        TEMPLATE_2006 = Mustache.compiler().compile(new StringReader(message2006));
    }

    private String groupId;
    private Map<ULocale, Path> resources;
    /**
     * Starts at the defaults and is filled by readMetaJson. Each call to execute reads
     * metadata.json into this same instance.
     */
    private Configuration configuration = new Configuration();
    /**
     * Null until execute runs. Issue reporting and relative paths go through it.
     */
    private Context context = null;

    public ResourceScanner(String groupId, Map<ULocale, Path> resources) {
        this.resources = resources;
        this.groupId = groupId;
    }

    protected void extractIssueFromJsonMessage(Path path, String message) {
        Pattern pattern = Pattern.compile(".*\\(line\\s*no=\\s*(\\d+), column\\s*no=\\s*(\\d+), offset=\\s*(\\d+)\\). \\s*(.*)");
        Matcher matcher = pattern.matcher(message);
        if (matcher.matches()) {
            int line = Integer.parseInt(matcher.group(1));
            int column = Integer.parseInt(matcher.group(2));
            Position position = new Position(line, column, line, column);
            String content = matcher.group(4);
            Issue issue = Issue.builder()
                    .context(content)
                    .severity(Severity.SyntaxError)
                    .position(position)
                    .file(context.relativePath(path))
                    .build();
            context.saveIssue(issue);
        }
    }

    @Override
    public void execute(Context context) {
        LOGGER.info("parsing resource files with groupID: {}", this.groupId);
        this.context = context;
        // metadata.json is looked up one level above the resource folder
        Path i18n = context.getProjectDir().resolve(groupId).getParent();
        Path metaJson = Paths.get(i18n.toString(), "..", "metadata.json");
        if (Files.exists(metaJson)) {
            readMetaJson(metaJson);
            // categoryEnabled defaults to true, so a metadata.json without "categories" passes
            // this test. The vendor flag defaults to false and is set only by a matching "vendor"
            // entry.
            if (configuration.categoryEnabled && configuration.isCitrixVendor) {
                LOGGER.info("Languages {} in {}",
                        configuration.locales.stream().map(x -> x.toLanguageTag()).sorted().toArray(),
                        i18n);
                // read every language file into memory
                if (configuration.locales.size() == 1 && configuration.locales.contains(ULocale.US)
                        || configuration.locales.size() == 0) {
                    return;
                }

                Map<ULocale, List<ResourceItem>> resourcesTable = Maps.newHashMap();
                Map<ULocale, Boolean> checkedMap = new HashMap<>();
                resources.forEach((locale, path) -> {
                    LOGGER.info("load file: {}", path);
                    // A file with a bad or undetectable encoding still gets an issue and is still
                    // parsed, with the detected charset, possibly null.
                    Charset charset = detectCharset(path);
                    if (!isLegalEncoding(charset)) {
                        String message = String.format("the file encoding(%s) isn't appropriate",
                                charset == null ? "unknown" : charset.name());
                        Issue issue = Issue.builder()
                                .context(message)
                                .severity(Severity.FileEncodingError)
                                .position(Position.Default)
                                .file(context.relativePath(path))
                                .build();
                        context.saveIssue(issue);
                    }
                    Pair<List<ResourceItem>, Boolean> parsed = parse(locale, path, charset);
                    List<ResourceItem> items = parsed.first;
                    // The second element of the Pair is the parse flag. Locales whose flag is
                    // false get the en-US items substituted below.
                    checkedMap.put(locale, parsed.second);

                    // Collapses repeated keys before the items go into the table, so each key text
                    // appears once per file in later steps.
                    items = findDuplicatedKey(context, items);
                    resourcesTable.put(locale, items);
                });

                // These are the locales that have a file in the group; the next two calls compare
                // them with configuration.locales.
                Set<ULocale> locales = resourcesTable.keySet();
                findRedundantLocaleIssue(context, locales);
                findMissingLocaleIssue(context, locales);

                // Without en-US there is nothing to compare keys against, so only encoding,
                // duplicate and locale-file issues are reported.
                if (!locales.contains(ULocale.US)) {
                    LOGGER.error("the invariant locale is missing, please check the location: {}", this.groupId);
                    return;
                }

                //fixed the corruption locale file, can make the remaining scanner run as no exception happen
                List<ResourceItem> englishItems = resourcesTable.get(ULocale.US);
                // Each locale whose parse returned false is compared using the en-US item list, so
                // the key and placeholder checks see no difference for it.
                checkedMap.forEach((locale, checked) -> {
                    if (!checked) {
                        resourcesTable.put(locale, englishItems);
                    }
                });

                findContentIssue(context, resourcesTable);
            } else {
                LOGGER.warn("skip the folder, because category: {}, vendor: {}",
                        configuration.categoryEnabled,
                        configuration.isCitrixVendor);
            }
        } else {
            LOGGER.warn("metadata.json is missed in folder: {}", i18n.getParent());
        }
    }

    protected abstract Pair<List<ResourceItem>, Boolean> parse(ULocale locale, Path path, Charset charset);

    /**
     * Returns null when reading the file fails; the exception is logged and not rethrown.
     */
    protected Charset detectCharset(Path path) {
        CharsetDetector detector = new CharsetDetector();
        Charset charset = null;
        try {
            charset = detector.detect(path);
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        return charset;
    }

    /**
     * Only US-ASCII and UTF-8 pass; null and every other charset fail.
     */
    protected boolean isLegalEncoding(Charset charset) {
        return Charsets.US_ASCII.equals(charset) || Charsets.UTF_8.equals(charset);
    }

    private List<ResourceItem> findDuplicatedKey(Context context, List<ResourceItem> items) {
        List<ResourceItem> refined = Lists.newLinkedList();
        while (!items.isEmpty()) {
            ResourceItem item = items.remove(0);
            List<ResourceItem> duplicatedList = Lists.newArrayList();
            for (Iterator<ResourceItem> iter = items.iterator(); iter.hasNext(); ) {
                ResourceItem other = iter.next();
                if (item.getKey().equals(other.getKey()) && item.getPath().equals(other.getPath())) {
                    duplicatedList.add(other);
                    iter.remove();
                }
            }
            if (!duplicatedList.isEmpty()) {
                duplicatedList.add(item);
                List<Integer> result = duplicatedList.stream()
                        .map(i -> i.getKey().position.getStartLine())
                        .sorted(Comparator.<Integer>naturalOrder())
                        .collect(Collectors.toList());
                String message = String.format("Duplicated key=[%1$s] at line: %2$s", item.getKey().getText(), result);
                Issue issue = Issue.builder().context(message)
                        .severity(Severity.DuplicatedKey)
                        .position(item.getKey().getPosition())
                        .file(context.relativePath(item.getPath()))
                        .build();
                context.saveIssue(issue);
            }
            refined.add(item);
        }
        return refined;
    }

    private void findRedundantLocaleIssue(Context context, Set<ULocale> locales) {
        //find the extra locale file
        TreeSet<ULocale> redundant = Sets.newTreeSet(locales);
        redundant.removeAll(configuration.locales);
        // found the extra locale file, report it
        if (!redundant.isEmpty()) {
            List<String> localeNames =
                    redundant.stream().map(ULocale::toLanguageTag).collect(Collectors.toList());
            String message =
                    TEMPLATE_2007.execute(
                            ImmutableMap.<String, Object>builder()
                                    .put("languages", Joiner.on("/").join(localeNames))
                                    .put("size", localeNames.size() == 1)
                                    .build());
            // The issue points at the metadata file. For groupId "web/i18n/res", the parent
            // "web/i18n" has the sibling "web/metadata.json". Backslashes are turned into slashes
            // so the path looks the same on every platform.
            Path path = Paths.get(this.groupId);
            Issue issue = Issue.builder()
                    .context(message)
                    .severity(Severity.RedundantLocalizedFile)
                    .position(Position.Default)
                    .file(path.getParent()
                            .resolveSibling("metadata.json")
                            .toString()
                            .replace("\\", "/"))
                    .build();
            context.saveIssue(issue);
        }
    }

    private void findMissingLocaleIssue(Context context, Set<ULocale> locales) {
        // Configured locales that have no file. If en-US is among them, execute stops right after
        // this check.
        TreeSet<ULocale> missing = Sets.newTreeSet(configuration.locales);
        missing.removeAll(locales);
        // found the missing locale file, report it
        if (!missing.isEmpty()) {
            List<String> localeNames =
                    missing.stream().map(ULocale::toLanguageTag).collect(Collectors.toList());
            String message = TEMPLATE_2006.execute(
                    ImmutableMap.<String, Object>builder()
                            .put("languages", Joiner.on("/").join(localeNames))
                            .put("size", localeNames.size() == 1)
                            .build());
            Path path = Paths.get(this.groupId);
            Issue issue = Issue.builder()
                    .context(message)
                    .severity(Severity.MissingLocalizedFile)
                    .position(Position.Default)
                    .file(path.getParent()
                            .resolveSibling("metadata.json")
                            .toString()
                            .replace("\\", "/"))
                    .build();
            context.saveIssue(issue);
        }
    }

    /**
     * Builds key-text maps for en-US and for every other locale. Collectors.toMap throws
     * IllegalStateException on a repeated key text, and findDuplicatedKey has already removed
     * repeats that share a path. The four checks ignore each other's boolean results, so all four
     * always run.
     */
    private void findContentIssue(Context context, Map<ULocale, List<ResourceItem>> resourcesTable) {
        List<ResourceItem> invariantResources = resourcesTable.get(ULocale.US);
        Map<String, ResourceItem> invariantTable =
                invariantResources.stream().collect(Collectors.toMap(x -> x.getKey().getText(), x -> x));
        Map<ULocale, Map<String, ResourceItem>> multiTable = Maps.newHashMap();
        resourcesTable.entrySet().stream().filter(x -> !x.getKey().equals(ULocale.US))
                .forEach(x -> {
                    Map<String, ResourceItem> resourceItemMap =
                            x.getValue().stream().collect(Collectors.toMap(t -> t.getKey().getText(), t -> t));
                    multiTable.put(x.getKey(), resourceItemMap);
                });

        findRedundantKey(context, invariantTable, multiTable);
        //the following items are all translation items
        findMissingKey(context, invariantTable, multiTable);
        findTranslationIssue(context, invariantTable, multiTable);
        findUnmatchedPlaceHolder(context, invariantTable, multiTable);
    }

    /**
     * Reports one issue per en-US key, listing every configured locale whose map lacks that key.
     * Locales that are not configured are skipped. Example: "title" absent from de-DE and fr-FR
     * gives "The key=[title] is missed for [de-DE/fr-FR] languages" at the en-US item's position.
     */
    private boolean findMissingKey(Context context, Map<String, ResourceItem> nativeResource,
                                   Map<ULocale, Map<String, ResourceItem>> multiResource) {
        boolean issueReported = false;
        for (String key : nativeResource.keySet()) {
            SortedSet<ULocale> locales = Sets.newTreeSet();
            for (Map.Entry<ULocale, Map<String, ResourceItem>> multiItem : multiResource.entrySet()) {
                ULocale locale = multiItem.getKey();
                if (configuration.locales.contains(locale) && !multiItem.getValue().containsKey(key)) {
                    locales.add(locale);
                }
            }
            if (!locales.isEmpty()) {
                ResourceItem item = nativeResource.get(key);
                List<String> localeNames =
                        locales.stream().map(ULocale::toLanguageTag).collect(Collectors.toList());
                String template;
                if (locales.size() == 1) {
                    template = "The key=[%1$s] is missed for [%2$s] language";
                } else {
                    template = "The key=[%1$s] is missed for [%2$s] languages";
                }
                String message =
                        String.format(template, key, Joiner.on("/").join(localeNames));

                Issue issue = Issue.builder()
                        .context(message)
                        .severity(Severity.MissingKey)
                        .position(item.getKey().getPosition())
                        .file(context.relativePath(item.getPath()))
                        .build();
                context.saveIssue(issue);
                issueReported = true;
            }
        }
        return issueReported;
    }

    /**
     * Reports each key of a configured locale that en-US does not define, one issue per key and
     * locale, placed at the localized item.
     */
    private boolean findRedundantKey(Context context, Map<String, ResourceItem> nativeResource,
                                     Map<ULocale, Map<String, ResourceItem>> multiResource) {
        boolean issueReported = false;
        for (Map.Entry<ULocale, Map<String, ResourceItem>> multiItem : multiResource.entrySet()) {
            ULocale locale = multiItem.getKey();
            // if the locale is not in metadata, should be ignored here
            if (!configuration.locales.contains(locale)) {
                continue;
            }

            Map<String, ResourceItem> localizedItems = multiItem.getValue();
            for (String key : localizedItems.keySet()) {
                if (!nativeResource.containsKey(key)) {
                    ResourceItem item = localizedItems.get(key);
                    String template = "The key=[%1$s]" +
                            " should be removed in localized resource file for [%2$s] language" +
                            " for never been used";
                    String message = String.format(template, key, locale.toLanguageTag());
                    Issue issue = Issue.builder()
                            .context(message)
                            .severity(Severity.RedundantKey)
                            .position(item.getKey().getPosition())
                            .file(context.relativePath(item.getPath()))
                            .build();
                    context.saveIssue(issue);
                    issueReported = true;
                }
            }
        }
        return issueReported;
    }

    /**
     * Compares sets of distinct value texts. A configured locale is flagged only when its set
     * exactly equals the en-US set. For example, en-US {"Save","Cancel"} against fr-FR
     * {"Save","Cancel"} is flagged, but one changed value clears it. The issue goes on the file of
     * an arbitrary item of that locale.
     */
    private boolean findTranslationIssue(Context context, Map<String, ResourceItem> nativeResource, Map<ULocale,
            Map<String, ResourceItem>> multiResource) {
        boolean issueReported = false;
        Set<String> nativeValues = nativeResource.values().stream().map(it -> it.getValue().getText()).collect(Collectors.toSet());
        for (Map.Entry<ULocale, Map<String, ResourceItem>> multiItem : multiResource.entrySet()) {
            ULocale locale = multiItem.getKey();
            if (configuration.locales.contains(locale)) {
                Map<String, ResourceItem> localizedItems = multiItem.getValue();
                Set<String> localizedValues = localizedItems.values().stream().map(it -> it.getValue().getText()).collect(Collectors.toSet());
                if (localizedValues.equals(nativeValues)) {
                    Path path = localizedItems.values().stream().findAny().get().getPath();
                    String template = "language [%1$s] isn't translated";
                    String message = String.format(template, locale.toLanguageTag());
                    Issue issue = Issue.builder()
                            .context(message)
                            .severity(Severity.NoTranslationWholeFile)
                            .position(Position.Default)
                            .file(context.relativePath(path))
                            .build();
                    context.saveIssue(issue);
                    issueReported = true;
                }
            }
        }
        return issueReported;
    }

    /**
     * Computes the en-US placeholder map once per key, then, for each configured locale, checks
     * only keys present in both en-US and that locale. Maps.difference(...).areEqual() holds when
     * both maps have the same entries. A difference is reported at the localized value's position,
     * quoting the en-US text.
     */
    void findUnmatchedPlaceHolder(Context context, Map<String, ResourceItem> nativeResource,
                                  Map<ULocale, Map<String, ResourceItem>> multiResource) {
        Map<String, Map<String, Integer>> formatterMap = Maps.newHashMap();
        for (ResourceItem item : nativeResource.values()) {
            String key = item.getKey().getText();
            String value = item.getValue().getText();
            Map<String, Integer> formatter = getFormatter(value);
            formatterMap.put(key, formatter);
        }

        for (Map.Entry<ULocale, Map<String, ResourceItem>> itemEntry : multiResource.entrySet()) {
            ULocale locale = itemEntry.getKey();
            // if the locale is not in metadata, should be ignored here
            if (!configuration.locales.contains(locale)) {
                continue;
            }
            Set<String> keys = Sets.newHashSet(nativeResource.keySet());
            Set<String> foreignKeys = itemEntry.getValue().keySet();
            keys.retainAll(foreignKeys);
            for (String key : keys) {
                ResourceItem item = itemEntry.getValue().get(key);
                String value = item.getValue().getText();
                Map<String, Integer> formatter = getFormatter(value);
                Map<String, Integer> nativeFormatter = formatterMap.get(key);
                if (!Maps.difference(formatter, nativeFormatter).areEqual()) {
                    String template = "The placeholders for key=[%1$s]" +
                            " are inconsistent between en-US language and [%2$s] resource file" +
                            ", the value of en-US language is \"%3$s\"";
                    String message = String.format(template, key, locale.toLanguageTag(),
                            nativeResource.get(key).getValue().getText());
                    Issue issue = Issue.builder()
                            .context(message)
                            .severity(Severity.UnmatchedPlaceHolder)
                            .position(item.getValue().getPosition())
                            .file(context.relativePath(item.getPath()))
                            .build();
                    context.saveIssue(issue);
                }
            }
        }
    }

    /**
     * Returns null here. findUnmatchedPlaceHolder compares the maps returned for the en-US and
     * localized value of each shared key.
     */
    protected Map<String, Integer> getFormatter(String value) {
        return null;
    }

    /**
     * One key/value pair read from a resource file, together with the file it came from.
     */
    public static class ResourceItem {
        private Path path;
        private ResourceToken key;
        private ResourceToken value;

        public ResourceItem(Path path, ResourceToken key, ResourceToken value) {
            this.path = path;
            this.value = value;
            this.key = key;
        }

        public Path getPath() {
            return path;
        }

        public ResourceToken getKey() {
            return key;
        }

        public ResourceToken getValue() {
            return value;
        }

        /**
         * Tokens compare by text only, so two items are equal when path, key text and value text
         * match, whatever their positions.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ResourceItem that = (ResourceItem) o;
            return Objects.equals(path, that.path) &&
                    Objects.equals(key, that.key) &&
                    Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path, key, value);
        }
    }

    /**
     * Reads the document as a stream. The first next() consumes the opening event of the top-level
     * value, and after that every KEY_NAME at any depth is examined. getArrayStream consumes the
     * whole array, which must be the event just reached. Any exception, including a
     * ClassCastException from a non-string array element, is logged. Settings read before the
     * failure stay in place.
     */
    private void readMetaJson(Path path) {
        try (InputStreamReader reader = net.pellerex.gs.common.Files.open(path)) {
            JsonParser parser = Json.createParser(reader);
            parser.next();
            while (parser.hasNext()) {
                JsonParser.Event ev = parser.next();
                if (ev == JsonParser.Event.KEY_NAME) {
                    String key = parser.getString();
                    if (key.equalsIgnoreCase("categories")) {
                        parser.next(); // move the cursor to next
                        Stream<JsonValue> stream = parser.getArrayStream();
                        // Only the presence of "WEB_SERVICES" matters. A "categories" array
                        // without it turns the category check off.
                        Set<String> categories = stream.map(it -> ((JsonString) it).getString()).collect(Collectors.toSet());
                        if (categories.contains("WEB_SERVICES")) {
                            configuration.categoryEnabled = true;
                        } else {
                            configuration.categoryEnabled = false;
                        }
                    } else if (key.equalsIgnoreCase("i18nLanguages")) {
                        parser.next(); // move the cursor to next
                        Stream<JsonValue> stream = parser.getArrayStream();
                        // Replaces the configured locale set entirely; each tag string is mapped
                        // through Locales.getLocale.
                        configuration.locales = stream.map(it -> ((JsonString) it).getString())
                                .map(Locales::getLocale)
                                .collect(Collectors.toSet());
                    } else if (key.equalsIgnoreCase("vendor")) {
                        parser.next();
                        String vendor = parser.getString();
                        // Case-insensitive comparison against one fixed vendor name. Any other
                        // string clears the vendor flag.
                        configuration.isCitrixVendor = "citrix".equalsIgnoreCase(vendor);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    @SuppressWarnings({"CanBeFinal"})
    public static class Configuration {
        public boolean categoryEnabled = true;
        public boolean isCitrixVendor = false;
        public Set<ULocale> locales = ImmutableSet.of();
    }

    /**
     * A piece of text from a resource file together with its position. Equality and hash code use
     * only the text.
     */
    public static class ResourceToken {
        private Position position;
        private String text;

        public ResourceToken(String text, Position position) {
            this.text = text;
            this.position = position;
        }

        public Position getPosition() {
            return position;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ResourceToken resource = (ResourceToken) o;
            return Objects.equals(text, resource.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(text);
        }
    }
}
