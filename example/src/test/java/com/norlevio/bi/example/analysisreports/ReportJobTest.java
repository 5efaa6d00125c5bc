package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.mappers.DocumentMapper;
import com.norlevio.bi.example.JobTest;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the report tests: the routes, reading replies, and submitting a report with its chapters.
 */
abstract class ReportJobTest extends JobTest {

    static final String DOC = "/api/bi/analysisreports/document/";
    static final String CHAPTER = "/api/bi/analysisreports/documentChapter/";

    /** Makes the names and ids of one test unique. */
    final String sfx = UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    DocumentMapper documentMapper;

    /** The returnCode of a reply. */
    static int code(JSONObject reply) {
        return reply.getJSONObject("message").getIntValue("returnCode");
    }

    /** A JSON object of key/value pairs, keys in the order given. */
    static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** The values of one key in a list of objects. */
    static List<String> pluck(JSONArray list, String key) {
        return list.stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
    }

    /** Submits a report with its chapters through documentChapter/submitDoc; the reply has code 0. */
    void submitDoc(String documentId, String objectStatus, String accountName, List<?> chapters) throws Exception {
        assertEquals(0, code(postJson(CHAPTER + "submitDoc", json("documentId", documentId, "title", "t", "categoryId", "cat" + sfx,
                "categoryIndex", "Reports", "objectStatus", objectStatus, "accountName", accountName, "documentChapters", chapters))));
    }
}
