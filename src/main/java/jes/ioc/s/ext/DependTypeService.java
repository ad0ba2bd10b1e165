/*
 * Thin service over DependTypeMapper for listing, adding, updating and deleting dependency types.
 * Each method makes a single mapper call and returns its result unchanged, including the int
 * counts from the writes.
 */
package jes.ioc.s.ext;

import java.util.List;

import jes.ext.entity.DependType;
import jes.ioc.dao.ext.DependTypeMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DependTypeService
{

    @Autowired
    private DependTypeMapper dependTypeMapper;

    public List<DependType> getDependTypeList()
    {
        return dependTypeMapper.selectDependeType();
    }

    public int updateDependType(DependType dependType)
    {
        return dependTypeMapper.updateByPrimaryKeySelective(dependType);
    }

    public int delDependType(String dependId)
    {
        return dependTypeMapper.deleteByPrimaryKey(dependId);
    }

    public int addDependType(DependType dependType)
    {
        return dependTypeMapper.insert(dependType);
    }
}
