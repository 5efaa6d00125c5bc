/*
 * Runs the report approval workflow on an injected Activiti ProcessEngine, and every method that
 * uses that engine is marked to run against the ami-activiti data source. deployProcess loads
 * process/Test.bpmn and its image, then startProcess starts a testTask instance carrying userId
 * and documentId as process variables. That documentId value is how later calls match tasks and
 * history to a report. queryTask scans manager-group tasks, pickingTask claims one so it shows up
 * in queryTaskByAssignee, and handleTask completes it. Local variables written through
 * setVariableValues are what queryHistoricInstance later returns, and deleteHistoricVariable
 * removes the instance and its history.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.services.ActivitiService;
import com.x3platform.data.DataSourceName;
import com.x3platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工作流程接口实现类
 */
@Service
public class ActivitiServiceImpl implements ActivitiService {
    /**
     * Injected by Spring; each engine-backed method takes its repository, runtime, task and
     * history services from this single engine.
     */
    @Autowired
    private ProcessEngine processEngine;

    /**
     * 代码创建ProcessEngine
     */
    @Override
    public void CreateProcessEngine() {
        ProcessEngineConfiguration processEngineConfiguration = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration();
    }

    @Override
    public void CreateProcessEngineByCfgXml() {

    }

    /**
     * 部署流程定义(从classpath)
     */
    @DataSourceName("ami-activiti")
    @Override
    public String deployProcess() {
        //获取仓库服务型
        RepositoryService repositoryService = processEngine.getRepositoryService();
        //创建部署名称
        DeploymentBuilder builder = repositoryService.createDeployment().name("testTask");
        //加载bpmn文件
        builder.addClasspathResource("process/Test.bpmn");
        // The diagram and image go into one deployment, which is what lets viewImage find the .png
        // by resource name under the same deployment id.
        builder.addClasspathResource("process/Test.png");
        //部署
        Deployment deployment = builder.deploy();
        // This id is what deleteDeployment and viewImage expect as their argument.
        String deployId = deployment.getId();
        System.out.println("部署Id:" + deployment);
        System.out.println("部署名称Name:" + deployment.getName());
        return deployId;
    }

    /**
     * 启动流程
     *
     * @param
     */
    @DataSourceName("ami-activiti")
    @Override
    public void startProcess(String userId, String documentId) {
        RuntimeService runtimeService = processEngine.getRuntimeService();
        //添加传入值
        Map map = new HashMap();
        // documentId is the value that queryTask, queryTaskByAssignee, queryTaskByDocumentId and
        // both history queries later match on.
        map.put("userId", userId);//通过user对象表达候选组和候选人
        map.put("documentId", documentId);
        //启动流程
        ProcessInstance processInstance = runtimeService.startProcessInstanceByKey("testTask", map);//key需要匹配更新后的id
        System.out.println("启动流程成功!");
        System.out.println("流程实例ID:" + processInstance.getProcessDefinitionId());
        System.out.println("流程定义ID:" + processInstance.getId());
    }

    /**
     * 查询当前人的个人任务
     * ***********************************
     * -- 列表中创建者看到的就是 running上面的task 审核人(manager组 那些人那些人)在candidate中 审核了的就看不到了 在history中查询 辅助完成的人 select * from ACT_HI_TASKINST  where END_TIME_ order by task_id_
     * 行政他个人在run 中 审核了只判断人的 group manage
     * *****************************
     *
     * @param assignee
     * @param documentId
     * @return
     */
    @DataSourceName("ami-activiti")
    @Override
    public String queryTask(String assignee, String documentId) {
        String taskId = null;
        TaskService taskService = processEngine.getTaskService();
        // Only tasks whose candidate group is manager are scanned, newest created first, so the
        // first match is the most recent task.
        List<Task> tasks = taskService.createTaskQuery()
                //得到group
                .taskCandidateGroup("manager")
                //取出变量
                .includeProcessVariables()
                //按照创建时间排序
                .orderByTaskCreateTime()
                .desc().
                        list();
        //任务列表为空
        if (null != tasks && tasks.size() == 0) {
            // An empty list returns null at once; a non-empty list with no match also ends in
            // null, because taskId stays unset.
            return null;
        }
        //遍历任务列表
        for (Task task : tasks) {
            // containsValue matches documentId against every process variable value, not only the
            // documentId variable, so a userId with the same text would also match.
            if (task.getProcessVariables().containsValue(documentId)) {
                taskId = task.getId();
                break;
            }
        }
        return taskId;
    }
    //上面查询的图标没有判断按用户,下面按用户



    @DataSourceName("ami-activiti")
    @Override
    public String queryTaskByAssignee(String assignee, String documentId) {
        // Tasks that are merely offered to a group are not returned until claimed.
        String taskId = null;
        TaskService taskService = processEngine.getTaskService();

        // Returns only tasks already assigned to this user. Group tasks appear here only after
        // pickingTask claims them.
        List<Task> tasks = taskService.createTaskQuery()
                //得到候选用户
                .taskAssignee(assignee)
                //取出变量
                .includeProcessVariables()
                .list();
        // With no assigned tasks this prints a console note and returns null; tasks without a
        // matching value also give null.
        if (tasks.size() == 0) {
            System.out.print("当前登录人暂无任务！");
            return null;
        }
        //遍历任务列表
        for (Task task : tasks) {
            //通过流程实例变量documentId查询当前业务对象实例
            if (task.getProcessVariables().containsValue(documentId)) {
                // The match is value-wide as in queryTask, but with no sort set the first hit
                // follows the query's own order.
                taskId = task.getId();
                break;
            }
        }
        return taskId;
    }

    @DataSourceName("ami-activiti")
    @Override
    public boolean queryTaskByDocumentId(String documentId) {
        TaskService taskService = processEngine.getTaskService();
        // Scans every active task with no group or assignee filter and, unlike queryTask, compares
        // only the documentId variable.
        List<Task> tasks = taskService.createTaskQuery()
                //取出变量
                .includeProcessVariables()
                //按照创建时间排序
                .orderByTaskCreateTime()
                .desc()
                .list();
        boolean flag = false;
        for (Task task : tasks) {
            // Calling equals on documentId means a null argument throws NullPointerException
            // rather than giving false; a task lacking the variable simply does not match.
            if (documentId.equals(task.getProcessVariables().get("documentId"))) {
                flag = true;
                break;
            }
        }
        return flag;

    }

    /**
     * 任务的处理(完成)
     *
     * @param taskId
     */
    @DataSourceName("ami-activiti")
    @Override
    public void handleTask(String taskId, Map completeValue) {
        // completeValue is handed to the engine with the completion, and afterwards the task no
        // longer appears in the active-task queries above.
        TaskService taskService = processEngine.getTaskService();
        //传递参数
        taskService.complete(taskId, completeValue);
        System.out.print("任务Id:" + taskId + "，任务完成");
    }


    /**
     * 根据部署id删除流程定义
     */
    @DataSourceName("ami-activiti")
    @Override
    public void deleteDeployment(String deploymentId) {
        // The true flag cascades the delete to the deployment's process instances and their
        // history, so running work for it is removed too.
        RepositoryService repositoryService = processEngine.getRepositoryService();
        //如果上面流程实例启动之后，再根据Id删除时，又返回了一个id，那么这个删除方法，
        //需要传入第二个参数，否则会报错
        repositoryService.deleteDeployment(deploymentId,true);
        System.out.print("流程Id:" + deploymentId + ",删除成功");
    }

    /**
     * 查看流程图
     */

    @DataSourceName("ami-activiti")
    @Override
    public void viewImage(String deploymentId) {
        //获取资源名称
        List<String> names = processEngine.getRepositoryService().getDeploymentResourceNames(deploymentId);
        // The first resource whose name contains .png after its first character wins; indexOf > 0
        // skips a name that starts with .png.
        String imageName = null;
        for (String name : names) {
            System.out.println("name:" + name);
            if (name.indexOf(".png") > 0) {
                imageName = name;
                break;
            }
        }
        System.out.println("imageName:" + imageName);
        // When the deployment has no image resource, nothing is written.
        if (imageName != null) {
            // The file name is the resource name under "e:/". An IOException is printed and thrown
            // on to the caller.
            File f = new File("e:/" + imageName);
            // copyInputStreamToFile writes the stream to f, creating parent directories and
            // overwriting any file already there.
            InputStream in = processEngine.getRepositoryService().getResourceAsStream(deploymentId, imageName);
            try {
                FileUtils.copyInputStreamToFile(in, f);
            } catch (IOException e) {
                e.printStackTrace();
                throw new UncheckedIOException(e);
            }
        }
    }

    @DataSourceName("ami-activiti")
    @Override
    public boolean isFinished(String processInstanceId) {
        // A running instance gives false; an id that ended gives true, one that never existed false.
        ProcessInstance rpi = processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        //如果为空标识流程已经结束
        if (rpi == null) {
            // Ended instances remain in history, so a non-null historic record means the id
            // existed and has finished.
            HistoricProcessInstance hpi = processEngine.getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
            return hpi != null;
        }
        return false;
    }


    /**
     * 查询流程实例状态
     */

    @DataSourceName("ami-activiti")
    @Override
    public void processState() {
        // Checks one fixed process instance id and reports only to the console; the caller gets
        // nothing back.
        ProcessInstance pi = processEngine.getRuntimeService()
                .createProcessInstanceQuery()
                .processInstanceId("40006")
                .singleResult();
        //流程结束后该对象为空
        if (pi != null) {
            System.out.println("流程正在执行！");
        } else {
            System.out.println("流程已经执行结束！");
        }

    }

    @DataSourceName("ami-activiti")
    @Override
    public void pickingTask(String taskId, String userId) {
        // Claiming makes userId the assignee, which moves a manager-group task into
        // queryTaskByAssignee's results; the engine rejects a claim on a task another user already
        // holds.
        processEngine.getTaskService().claim(taskId, userId);
    }


    @DataSourceName("ami-activiti")
    @Override
    public List queryHistoricInstance(String documentId) {
        List variable = new ArrayList();
        // processVariableValueEquals matches finished tasks whose process has any variable equal
        // to documentId, listed with the earliest start first.
        List<HistoricTaskInstance> list = processEngine.getHistoryService()
                .createHistoricTaskInstanceQuery()
                .includeTaskLocalVariables()
                .processVariableValueEquals(documentId)
                .orderByHistoricTaskInstanceStartTime().finished().asc()
                .list();
        // The id numbering counts only kept tasks. Example: three finished tasks where the second
        // has no local variables yield two maps, with id 1 and id 2.
        int i = 1;
        if (list != null && list.size() > 0) {
            for (HistoricTaskInstance hpi : list) {
                Map<String, Object> processVariables = hpi.getTaskLocalVariables();
                if (processVariables == null || processVariables.size() == 0) {
                    continue;
                }
                processVariables.put("id", i);
                variable.add(processVariables);
                i++;
            }
            // A non-empty result whose tasks all lack local variables gives an empty list, while a
            // query with no tasks gives null.
            return variable;

        }

        // Callers must handle null here as well as an empty list.
        return null;
    }

    @DataSourceName("ami-activiti")
    @Override
    public void setVariableValues(String taskId, Map variables) {
        TaskService taskService = processEngine.getTaskService();
        // Variables set here stay on the task, not the process, and this is what
        // queryHistoricInstance reads back through includeTaskLocalVariables after the task
        // finishes.
        taskService.setVariablesLocal(taskId, variables);
    }

    //根据docmentid 查询流程实例 id 删除
    @DataSourceName("ami-activiti")
    @Override
    public void deleteHistoricVariable(String documentId) {
        // Uses the same value-wide match and takes the process instance of the earliest finished
        // task; if the document has no finished task, nothing is deleted.
        List<HistoricTaskInstance> list = processEngine.getHistoryService()
                .createHistoricTaskInstanceQuery()
                .includeTaskLocalVariables()
                .processVariableValueEquals(documentId)
                .orderByHistoricTaskInstanceStartTime().finished().asc()
                .list();
        String processInstanceId = "";
        RuntimeService runtimeService = processEngine.getRuntimeService();
        ProcessInstanceQuery createProcessInstanceQuery = null;
        ProcessInstanceQuery processInstanceQuery = null;

        ProcessInstance pi = null;
        if (list.size() > 0) {
            processInstanceId = list.get(0).getProcessInstanceId();
            if(!StringUtil.isNullOrEmpty(processInstanceId)) {
                createProcessInstanceQuery = runtimeService.createProcessInstanceQuery();
                processInstanceQuery = createProcessInstanceQuery.processInstanceId(processInstanceId);
                pi = processInstanceQuery.singleResult();
                // The running instance is removed first with the given reason, because the engine
                // refuses to delete the history of an instance that is still running.
                if (pi != null) {
                    runtimeService.deleteProcessInstance(processInstanceId, "报告删除");
                }
                processEngine.getHistoryService().deleteHistoricProcessInstance(processInstanceId);
            }
        }


    }
}
