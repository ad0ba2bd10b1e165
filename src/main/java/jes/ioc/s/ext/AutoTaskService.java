/*
 * Service layer that passes automatic-task list, lookup, insert and update requests straight to
 * AutoTaskMapper and returns its results unchanged.
 */
package jes.ioc.s.ext;

import java.util.List;

import jes.pub.entity.AutoTask;
import jes.subsystem.dao.AutoTaskMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoTaskService
{

    @Autowired
    private AutoTaskMapper autoTaskMapper;

    public List<AutoTask> autoTaskList()
    {
        return autoTaskMapper.getAutoTaskList();
    }

    /**
     *自动任务维护
     * @param id
     * @return
     */
    public AutoTask autoTaskById(String id)
    {
        return autoTaskMapper.selectByPrimaryKey(id);
    }

    public int updateAutoTask(AutoTask autoTask)
    {
        return autoTaskMapper.updateAutoTask(autoTask);
    }

    public int addAutoTask(AutoTask autoTask)
    {
        return autoTaskMapper.addAutoTask(autoTask);
    }

    /**
     * Runs the same primary-key query as autoTaskById, so both give the same task for the same id.
     */
    public AutoTask selectAutoTask(String taskId){
        return autoTaskMapper.selectByPrimaryKey(taskId);

    }

}
