/*
 * Declares the workflow operations the report module uses. They cover deploying a process,
 * starting one per document, finding, claiming and completing its tasks, reading and clearing
 * history by document id, and checking whether an instance has ended.
 */
package com.norlevio.bi.analysisreports.services;

import java.util.List;
import java.util.Map;

public interface ActivitiService {
    void CreateProcessEngine( );
    void CreateProcessEngineByCfgXml();
    public String deployProcess();
    void startProcess(String userId, String documentId);
    String queryTask(String assignee,String documentId);
    String queryTaskByAssignee(String assignee,String documentId);
    boolean queryTaskByDocumentId(String documentId);
    void handleTask(String taskId, Map completeValue);
    void deleteDeployment(String deploymentId);
    void viewImage(String deploymentId);
    boolean isFinished(String processInstanceId);
    void processState();
    void pickingTask(String taskId,String userId);
    List queryHistoricInstance(String documentId);
    void setVariableValues(String taskId,Map variables);
    void deleteHistoricVariable(String documentId);
}
