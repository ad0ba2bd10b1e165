/*
 * Checks whether the admin user's institution is valid. It reads the INST_ID stored for the user
 * 'admin', then looks that id up in jes_inst. The result scores 0 when the institution is found
 * and 100 when the user has none or the id is missing from jes_inst.
 */
package jes.ioc.s.ext;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.springframework.stereotype.Service;

@Service
public class AdminDectect extends Dectect
{

    @Override
    public String getName()
    {
        return "admin所属机构情况";
    }

    @Override
    public DectectResult test()
    {
        String sql = "select INST_ID from jes_user where USER_ID ='admin'";
        String instId = "";
        String foundInstId = "";
        instId = JdbcSupportDAO.queryForString(sql);
        // The second query runs only when the first one returned a value; otherwise foundInstId
        // keeps its empty-string start, and the branches below never read it in that case.
        if (instId != null)
        {
            String instSql = "select INST_ID from jes_inst where INST_ID IN ('" +instId + "')" ;
            foundInstId = JdbcSupportDAO.queryForString(instSql);
        }
        DectectResult result = new DectectResult();
        // Together the three branches cover every pairing of instId and foundInstId, so the
        // returned result always carries a message and a percent.
        if (instId != null && foundInstId == null)
        {
            result.setPercent(100f);
            result.setMsg("admin所属机构不存在");
        }
        else if (instId != null && foundInstId != null)
        {
            result.setPercent(0f);
            result.setMsg("admin所属机构存在 所属机构号为:" + instId);
        }
        else if (instId == null)
        {
            result.setPercent(100f);
            result.setMsg("admin没有所属机构");
        }
        return result;
    }

}
