// The resource scanner for JSON files: objects of string values, nested objects read as dotted keys.
package net.pellerex.gs.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.icu.text.MessagePattern;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.stream.JsonLocation;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParsingException;

import net.pellerex.gs.common.Files;
import net.pellerex.gs.common.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonResourceScanner extends ResourceScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonResourceScanner.class);

    public JsonResourceScanner(String groupId, Map<ULocale, Path> resources) {
        super(groupId, resources);
    }

    /** The second value is false when the file could not be read to its end. */
    @Override
    protected Pair<List<ResourceItem>, Boolean> parse(ULocale locale, Path path, Charset charset) {
        List<ResourceItem> items = Lists.newArrayList();
        // With no charset given, UTF-8 is used; Files.open also drops a leading UTF-8 byte order
        // mark.
        try (Reader reader = Files.open(path, charset == null ? StandardCharsets.UTF_8 : charset);
             JsonParser parser = Json.createParser(reader)) {
            // One prefix per open object: "" for the root, then the parent prefix plus the key
            // plus ".", so {"a": {"b": "x"}} yields the item key "a.b".
            Deque<String> prefixes = new ArrayDeque<>();
            // The most recent key; it is null only before the first key, which is how the root
            // object gets the empty prefix.
            ResourceToken key = null;
            while (parser.hasNext()) {
                switch (parser.next()) {
                    case START_OBJECT -> prefixes.push(key == null ? "" : prefixes.peek() + key.getText() + ".");
                    case END_OBJECT -> prefixes.pop();
                    // Arrays are skipped whole, including any objects inside them, so none of
                    // their strings become items.
                    case START_ARRAY -> parser.skipArray();
                    case KEY_NAME -> key = token(parser);
                    // Only string values become items; numbers, booleans and null fall to the
                    // default branch.
                    case VALUE_STRING -> {
                        if (key != null) {
                            // The item key keeps the key's position but carries the full dotted
                            // name.
                            items.add(new ResourceItem(path,
                                    new ResourceToken(prefixes.peek() + key.getText(), key.getPosition()), token(parser)));
                        }
                    }
                    default -> { }
                }
            }
            // True only when the parser reached the end of the input.
            return Pair.of(items, true);
        } catch (JsonParsingException ex) {
            // Messages that end at the location get its text again after it, the shape the base reads.
            String message = ex.getMessage();
            extractIssueFromJsonMessage(path, message.endsWith(")")
                    ? message + ". " + message.substring(0, message.lastIndexOf(" at (")) : message);
        } catch (IOException | JsonException ex) {
            // Unreadable files and other JSON errors are only logged; no issue is saved for them
            // here.
            LOGGER.error("cannot read {}: {}", path, ex.getMessage());
        }
        // Reached after any caught failure: the items parsed before it are returned with false.
        return Pair.of(items, false);
    }

    /** The ICU MessageFormat arguments of the value, counted by name or number. */
    @Override
    protected Map<String, Integer> getFormatter(String value) {
        // Counts by argument, so "{0} and {0}" gives {"0"=2} and "{0} und {1}" gives {"0"=1,
        // "1"=1}; a plural such as "{count, plural, ...}" counts "count" once, since "#" is no
        // ARG_NAME part.
        Map<String, Integer> arguments = Maps.newHashMap();
        try {
            MessagePattern pattern = new MessagePattern(value);
            for (int i = 0; i < pattern.countParts(); i++) {
                MessagePattern.Part part = pattern.getPart(i);
                if (part.getType() == MessagePattern.Part.Type.ARG_NAME
                        || part.getType() == MessagePattern.Part.Type.ARG_NUMBER) {
                    arguments.merge(pattern.getSubstring(part), 1, Integer::sum);
                }
            }
        } catch (IllegalArgumentException ex) {
            LOGGER.debug("not a message pattern: {}", value);
        }
        return arguments;
    }

    private static ResourceToken token(JsonParser parser) {
        String text = parser.getString();
        JsonLocation at = parser.getLocation();
        int line = (int) at.getLineNumber();
        // The span is the text plus its two quotes and ends one column before the parser's
        // location: a one-character key with location column 6 gives columns 3 to 5, and the start
        // is clamped to at least 1.
        int end = (int) at.getColumnNumber() - 1;
        return new ResourceToken(text, new Position(line, Math.max(1, end - text.length() - 1), line, end));
    }
}
