package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.mappers.DocumentMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.example.JobTest;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the report tests: routes, replies, stored reports and submitDoc.
 */
abstract class ReportJobTest extends JobTest {

    static final String DOC = "/api/bi/analysisreports/document/";
    static final String CHAPTER = "/api/bi/analysisreports/documentChapter/";

    /** Makes the names and ids of one test unique. */
    final String sfx = UUID.randomUUID().toString().substring(0, 8);

    @Autowired DocumentMapper documentMapper;

    /** The returnCode of a reply. */
    static int code(JSONObject reply) {
        return reply.getJSONObject("message").getIntValue("returnCode");
    }

    /** A JSON object of key/value pairs. */
    static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** The values of one key in a list of objects ("null" where it has none). */
    static List<String> pluck(JSONArray list, String key) {
        return list.stream().map(o -> String.valueOf(((JSONObject) o).get(key))).collect(Collectors.toList());
    }

    /** The values sorted. */
    static List<String> sorted(List<String> values) {
        return values.stream().sorted().collect(Collectors.toList());
    }

    /** The stored report's fields, joined by spaces; "null" when no report has that id. */
    @SafeVarargs
    final String stored(String id, Function<Document, Object>... fields) {
        Document doc = documentMapper.selectByPrimaryKey(id);
        return doc == null ? "null" : Arrays.stream(fields).map(f -> String.valueOf(f.apply(doc))).collect(Collectors.joining(" "));
    }

    /** Submits a report with its chapters through documentChapter/submitDoc; the reply has code 0. */
    void submitDoc(String documentId, String objectStatus, String accountName, List<?> chapters) throws Exception {
        assertEquals(0, code(postJson(CHAPTER + "submitDoc", json("documentId", documentId, "objectStatus", objectStatus,
                "accountName", accountName, "documentChapters", chapters))));
    }
}
