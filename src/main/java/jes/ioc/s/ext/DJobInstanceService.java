/*
 * Service for job instance rows. Paged listing with a matching count, update, and lookup by key
 * each go straight to DjobInstanceMapper. Bulk deletion hands the caller's list to MybatisBatchDAO
 * with a handler that deletes one instance per element.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DjobInstanceMapper;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DJobInstanceService
{
    @Autowired
    private DjobInstanceMapper djobInstanceMapper;

    @Autowired
    private MybatisBatchDAO mybatisBatchDAO;

    /**
     * MyBatis RowBounds skips the first offset rows and returns at most limit rows after them; for
     * example, offset 20 with limit 10 gives the third page of ten.
     */
    public List<Map<String, String>> dJobInstanceList(int offset, int limit, Map<String, String> condition)
    {
        return djobInstanceMapper.dJobInstanceList(new RowBounds(offset, limit), condition);
    }

    /**
     * Takes the same condition map as dJobInstanceList, so a caller can pair a page with its total
     * count.
     */
    public int countDJobInstanceList(Map<String, String> condition)
    {
        return djobInstanceMapper.countDJobInstanceList(condition);
    }

    /**
     * 更新任务实例表
     * 
     * @param djobInstance
     * @return
     */
    public int updateDjobInstance(DjobInstance djobInstance)
    {
        return djobInstanceMapper.updateDjobInstance(djobInstance);
    }

    /**
     * 根据主键获取，任务实例信息
     * 
     * @param djobInstanceKey
     * @return
     */
    public DjobInstance getDJObInstanceByKey(DjobInstanceKey djobInstanceKey)
    {
        return djobInstanceMapper.selectByPrimaryKey(djobInstanceKey);
    }

    /**
     * 批量删除任务实例
     * 
     * @return
     */
    public int deleteDjobInstances(final List<DjobInstance> djobInstances)
    {
        // doIt deletes one instance by its key, and getDatas supplies the caller's list as the
        // data for the batch.
        mybatisBatchDAO.execute(DjobInstanceMapper.class,
                new BatchHandler<DjobInstanceMapper, DjobInstance>()
                {
                    @Override
                    public void doIt(DjobInstanceMapper mapper, DjobInstance data)
                    {
                        mapper.deleteByPrimaryKey(data);
                    }

                    public List<DjobInstance> getDatas()
                    {
                        return djobInstances;
                    }
                });
        // The count is the size of the input list, not a row count reported by the database.
        return djobInstances.size();
    }

}
