/*
 * Checks, in the application context shared through JobTest, that both plug-in contexts expose
 * their services and that the injected Activiti engine is the registered default one. It also
 * checks that restarting the reports context returns 0.
 */
package com.norlevio.bi.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norlevio.bi.analysisreports.AnalysisReportsContext;
import com.norlevio.bi.dm.DmContext;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApplicationTest extends JobTest {

    @Autowired
    ProcessEngine processEngine;

    @Test
    void bothPluginContextsAreLoadedWithTheirServices() {
        assertNotNull(DmContext.getInstance().getCategoryService());
        assertNotNull(AnalysisReportsContext.getInstance().getCategoryService());
        assertNotNull(AnalysisReportsContext.getInstance().getDocumentService());
        // assertSame checks identity, not equality, so a second engine instance would fail here.
        assertSame(processEngine, ProcessEngines.getDefaultProcessEngine());
        // a second start reloads the configuration view
        assertEquals(0, AnalysisReportsContext.getInstance().restart());
    }
}
