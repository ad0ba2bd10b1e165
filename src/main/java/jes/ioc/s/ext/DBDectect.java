/*
 * Database health check. It takes a connection from the injected DataSource, reads the product
 * name and driver version from its metadata, and times the whole round trip. The elapsed
 * milliseconds become a percent where higher means slower, and a failed connection scores 100.
 */
package jes.ioc.s.ext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Date;

import javax.sql.DataSource;

import jes.ioc.web.c.ext.DataSourceController;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DBDectect extends Dectect
{
    @Autowired
    private DataSource dataSource;

    private static final Logger logger = Logger.getLogger(DataSourceController.class);

    @Override
    public String getName()
    {
        return "数据库连接情况";
    }

    @Override
    public DectectResult test()
    {
        String productName = null;
        String driverVersion = null;
        DectectResult result = new DectectResult();
        // The timing starts before getConnection, so it covers acquiring the connection, reading
        // the metadata and closing it.
        Date start = new Date();
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            DatabaseMetaData metaData = connection.getMetaData();
            productName = metaData.getDatabaseProductName();
            driverVersion = metaData.getDriverVersion();

        }
        catch (Exception e)
        {
            logger.error("数据库连接出现异常", e);
            result.setMsg("数据库断开连接");
            result.setPercent(100f);
            // Returning from the catch still runs the finally block, so a connection that was
            // opened before the failure is closed.
            return result;
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception e)
            {
                logger.error("connection.close()", e);
            }
        }
        // The end time is taken after the finally block, so close time is included in elapsedMs.
        Date end = new Date();
        long elapsedMs = end.getTime() - start.getTime();
        // Bands, traced: 50ms gives 0.6*50=30; 150ms gives 60+0.3*50=75; 250ms falls to the else
        // branch and gives 90+0.1*50=95; 301ms or more gives 100. Both 200 and 300 themselves land
        // in the else branch.
        if (elapsedMs < 100)
        {
            result.setMsg("版本" + productName + driverVersion + "，数据库连接正常，速度快，耗时" + elapsedMs + "ms");
            result.setPercent(0.6 * elapsedMs);
        }
        else if (elapsedMs < 200)
        {
            result.setMsg("版本" + productName + driverVersion + "，数据库连接正常，速度一般，耗时" + elapsedMs + "ms");
            result.setPercent(60 + 0.3f * (elapsedMs - 100));
        }
        else if (elapsedMs > 300)
        {
            result.setMsg("版本" + productName + driverVersion + "，数据库连接正常，速度慢，耗时" + elapsedMs + "ms");
            result.setPercent(100f);
        }
        else
        {
            result.setMsg("版本" + productName + driverVersion + "，数据库连接正常，速度慢，耗时" + elapsedMs + "ms");
            result.setPercent(90 + 0.1f * (elapsedMs - 200));
        }
        return result;
    }

}
