package com.norlevio.bi.example;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.controllers.DocumentChapterController;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.Table;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Base of the tests that run jobs through the started application (one shared context).
 * DocumentChapterController has a TestNG @Test method, so the test scan of Spring Boot leaves it
 * out as a test class: it is imported here as the started program has it.
 */
@SpringBootTest
@Import(DocumentChapterController.class)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class JobTest {

    @Autowired
    protected MockMvc mvc;

    /** Name of the second MariaDB database that dm tests register as a "mysql" data source. */
    @Value("${bi.test.external-db}")
    protected String externalDb;

    @Autowired
    protected DataSourceMapper dataSourceMapper;

    @Autowired
    protected TableMapper tableMapper;

    /** Registers a table of the external database: a "mysql" data source on it and the table's row. */
    protected Table registerExternalTable(String tableName) {
        DataSource source = new DataSource();
        source.setId(UUID.randomUUID().toString());
        source.setName(tableName);
        source.setType("mysql");
        source.setServer("127.0.0.1");
        source.setPort("3306");
        source.setService(externalDb);
        source.setUsername("root");
        source.setPassword("");
        dataSourceMapper.insert(source);
        Table table = new Table();
        table.setId(UUID.randomUUID().toString());
        table.setName(tableName);
        table.setDataTableName(tableName);
        table.setDatasourceId(source.getId());
        tableMapper.insert(table);
        return table;
    }

    /** Posts a JSON body (a String as it is, anything else serialised) and returns the reply text. */
    protected String post(String url, Object body) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post(url)
                        .contentType(MediaType.APPLICATION_JSON)
                        .characterEncoding("UTF-8")
                        .content(body instanceof String ? (String) body : JSON.toJSONString(body)))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** Posts a JSON body and parses the reply as a JSON object. */
    protected JSONObject postJson(String url, Object body) throws Exception {
        return JSON.parseObject(post(url, body));
    }
}
