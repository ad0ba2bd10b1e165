/*
 * Lists, counts, searches and forces off online users through LoginRegMapper. The paged lists wrap
 * offset and limit in a RowBounds, and getOnlineUser and getOnlineUserNative each have a count
 * method that takes the same parameter map. getOnlineUserNativeQuery has no count of its own.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.dao.LoginRegMapper;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 统计在线用户的查询Service
 */
@Service
public class LoginRegService {
    @Autowired
    private LoginRegMapper loginRegMapper;

    public List<Map<String, String>> getOnlineUser(int offset,int limit, Map<String,String> paramMap){
        return loginRegMapper.getOnlineUser(new RowBounds(offset, limit), paramMap);
    }
    public List<Map<String, String>> searchUsers(String text){
        // The text is wrapped as %text% before it reaches the mapper, so a null text becomes
        // "%null%".
        List<Map<String, String>> users = loginRegMapper.searchUsers("%"+text+"%");
        // Each returned row gets an extra USER_ID_CNAME entry built from USER_ID and USER_CNAME,
        // and the mapper's maps are changed in place.
        for (Map<String, String> map:users){
            map.put("USER_ID_CNAME",
                    StringUtil.idNameText(map.get("USER_ID"), map.get("USER_CNAME")));
        }
        return users;
    }
    public int getOnlineUserCount(Map<String,String> paramMap){
        return loginRegMapper.getOnlineUserCount(paramMap);
    }

    public int offLine(String loginId){
        return loginRegMapper.deleteByPrimaryKey(loginId);
    }

    /**
     * quotedLoginIds is passed to the mapper unchanged as one string.
     */
    public int offlineMult(String quotedLoginIds){
        return loginRegMapper.deleteByIds(quotedLoginIds);
    }
    public List<Map<String, String>> getOnlineUserNative(int offset,int limit, Map<String,String> paramMap){
        return loginRegMapper.getOnlineUserNative(new RowBounds(offset, limit), paramMap);
    }

    public int getOnlineUserNativeCount(Map<String,String> paramMap){
        return loginRegMapper.getOnlineUserNativeCount(paramMap);
    }

    public List<Map<String, String>> getOnlineUserNativeQuery(int offset,int limit, Map<String,String> paramMap){
        return loginRegMapper.getOnlineUserNativeQuery(new RowBounds(offset, limit), paramMap);
    }

}
