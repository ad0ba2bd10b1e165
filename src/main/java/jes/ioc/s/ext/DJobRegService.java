/*
 * Service facade over several MyBatis mappers, covering registered DJOB entries, dependency
 * records, online transaction logs and lock rows. Each method is a single mapper call, except
 * delDJobReg. That method passes the ids to MybatisBatchDAO with a handler that deletes one
 * registration per id.
 */
package jes.ioc.s.ext;

import java.util.Arrays;
import java.util.List;

import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;
import jes.pub.entity.DjobLock;
import jes.pub.entity.DjobReg;
import jes.pub.entity.OnlineLog;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.dao.DjobRegMapper;
import jes.subsystem.dao.OnlineLogMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DJobRegService
{
    @Autowired
    private DjobLockMapper djobLockMapper;
    @Autowired
    private OnlineLogMapper onlineLogMapper;
    @Autowired
    private DjobRegMapper djobRegMapper;
    @Autowired
    private DependInfoMapper dependInfoMapper;
    @Autowired
    private MybatisBatchDAO mybatisBatchDAO;

    /**
     * 查询所有的DJOB注册数据
     * 
     * @return
     */
    public List<DjobReg> getDJobRegList()
    {
        return djobRegMapper.selectAll();
    }

    /**
     * 更新DJOB信息
     * 
     * @param djobReg
     * @return
     */
    public int updateDJobReg(DjobReg djobReg)
    {
        return djobRegMapper.updateDJobRegById(djobReg);
    }

    /**
     * 插入依赖信息
     * 
     * @param dependInfo
     * @return
     */
    public int insertDependInfo(DependInfo dependInfo)
    {
        return dependInfoMapper.insert(dependInfo);
    }

    /**
     * 删除依赖信息
     * 
     * @param dependInfoKey
     * @return
     */
    public int deleteDependInfo(DependInfoKey dependInfoKey)
    {
        return dependInfoMapper.deleteByPrimaryKey(dependInfoKey);
    }

    /**
     * 动态查询联机交易日志
     * 
     * @param onlineLog
     * @return
     */
    public List<OnlineLog> viewOnlineLog(OnlineLog onlineLog)
    {
        return onlineLogMapper.selectOnlineLogList(onlineLog);
    }

    /**
     * 所有锁信息
     * 
     * @return
     */
    public List<DjobLock> djobLockList()
    {
        return djobLockMapper.djobLockList();
    }

    /**
     * 删除djob信息
     * 
     * @param ids
     * @return
     */
    public int delDJobReg(final String[] ids)
    {
        // The anonymous handler captures the final ids array; doIt deletes one registration for
        // each string that getDatas supplies.
        mybatisBatchDAO.execute(DjobRegMapper.class, new BatchHandler<DjobRegMapper, String>()
        {
            @Override
            public void doIt(DjobRegMapper mapper, String data)
            {
                mapper.deleteByPrimaryKey(data);
            }

            public List<String> getDatas()
            {
                // Arrays.asList wraps the array as a fixed-size list view without copying it, so
                // the batch sees the caller's array as it stands.
                return Arrays.asList(ids);
            }
        });

        // The result is the number of ids passed in, duplicates included, not a count of rows the
        // database removed.
        return ids.length;
    }

}
