/*
 * Part of the stand-in for the app's business server (see BusinessServer): its in-memory data.
 * The classpath resource /businessserver/seed.json is one JSON object; each member that is an array
 * becomes a collection of records (JsonObject) under the member's name, each member that is an
 * object a single record (e.g. "version"). Services find, filter, page, add, change and remove
 * records here; new domains add new collections to seed.json.
 */
package businessserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private final Map<String, List<JsonObject>> collections = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> singles = new HashMap<String, JsonObject>();
	private final Map<String, Long> counters = new HashMap<String, Long>();

	static Store fromSeed() {
		Store store = new Store();
		try (InputStream in = Store.class.getResourceAsStream("/businessserver/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("classpath resource /businessserver/seed.json is missing");
			}
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
				if (e.getValue().isJsonArray()) {
					List<JsonObject> records = new ArrayList<JsonObject>();
					for (JsonElement r : e.getValue().getAsJsonArray()) {
						records.add(r.getAsJsonObject());
					}
					store.collections.put(e.getKey(), records);
				} else if (e.getValue().isJsonObject()) {
					store.singles.put(e.getKey(), e.getValue().getAsJsonObject());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return store;
	}

	/** The single record stored under name (a seed member that is an object), or null. */
	public JsonObject single(String name) {
		return singles.get(name);
	}

	/** The live list of the collection's records (created empty when unknown). */
	public List<JsonObject> all(String collection) {
		List<JsonObject> records = collections.get(collection);
		if (records == null) {
			records = new ArrayList<JsonObject>();
			collections.put(collection, records);
		}
		return records;
	}

	/** The first record whose field, read as a string, equals value; null when none. */
	public JsonObject find(String collection, String field, String value) {
		for (JsonObject r : all(collection)) {
			if (value != null && value.equals(str(r, field))) {
				return r;
			}
		}
		return null;
	}

	/** Every record: the single ones and those of each collection. */
	public List<JsonObject> records() {
		List<JsonObject> out = new ArrayList<JsonObject>(singles.values());
		for (List<JsonObject> records : collections.values()) {
			out.addAll(records);
		}
		return out;
	}

	/** The records that match, in stored order. */
	public List<JsonObject> filter(String collection, Predicate<JsonObject> match) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : all(collection)) {
			if (match.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The records whose field, read as a string, equals value. */
	public List<JsonObject> filter(String collection, String field, String value) {
		return filter(collection, r -> value != null && value.equals(str(r, field)));
	}

	/**
	 * The next id of the collection, as a string: one more than the largest number stored in the
	 * idField of its records (seed included), then counting up.
	 */
	public String nextId(String collection, String idField) {
		Long last = counters.get(collection);
		if (last == null) {
			last = 0L;
			for (JsonObject r : all(collection)) {
				try {
					last = Math.max(last, Long.parseLong(str(r, idField)));
				} catch (NumberFormatException e) {
					// not a number: does not count
				}
			}
		}
		last = last + 1;
		counters.put(collection, last);
		return String.valueOf(last);
	}

	/** Adds the record, giving it the next id in idField when it has none; returns the record. */
	public JsonObject insert(String collection, String idField, JsonObject record) {
		if (str(record, idField) == null || str(record, idField).isEmpty()) {
			record.addProperty(idField, nextId(collection, idField));
		}
		all(collection).add(record);
		return record;
	}

	/** Removes the records that match; returns how many. */
	public int remove(String collection, Predicate<JsonObject> match) {
		int before = all(collection).size();
		all(collection).removeIf(match);
		return before - all(collection).size();
	}

	/**
	 * Page pageNumber (from 1) of pageSize records; pageSize 0 or less (or pageNumber 0 or less)
	 * gives the whole list.
	 */
	public static <T> List<T> page(List<T> list, int pageNumber, int pageSize) {
		if (pageSize <= 0 || pageNumber <= 0) {
			return new ArrayList<T>(list);
		}
		int from = (pageNumber - 1) * pageSize;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	/** The field as a string (numbers and booleans as written), null when absent or null. */
	public static String str(JsonObject o, String field) {
		if (o == null) {
			return null;
		}
		JsonElement e = o.get(field);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The field as an int, def when absent or not a number. */
	public static int num(JsonObject o, String field, int def) {
		try {
			String s = str(o, field);
			return s == null ? def : (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A deep copy of the record with only the given fields removed (e.g. a password). */
	public static JsonObject without(JsonObject record, String... fields) {
		JsonObject copy = record.deepCopy();
		for (String f : fields) {
			copy.remove(f);
		}
		return copy;
	}
}
