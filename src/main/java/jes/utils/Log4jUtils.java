/*
 * Finds the folder where daily rolling log files are written by walking the log4j loggers and
 * their appenders, stopping at the first daily rolling file appender that has a file set.
 */
package jes.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;

public final class Log4jUtils
{
    private Log4jUtils()
    {
    }

    /**
     * The absolute folder of the first DailyRollingFileAppender's file, looking at the root
     * logger first and then at every other logger; null when there is none.
     */
    public static String getFirstDailyRollingAppenderDir()
    {
        List<Logger> loggers = new ArrayList<Logger>();
        // The root logger goes first so its appenders win, and getCurrentLoggers does not include
        // it.
        loggers.add(Logger.getRootLogger());
        Enumeration<?> current = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers();
        while (current.hasMoreElements())
        {
            loggers.add((Logger) current.nextElement());
        }
        for (Logger logger : loggers)
        {
            Enumeration<?> appenders = logger.getAllAppenders();
            while (appenders.hasMoreElements())
            {
                Appender appender = (Appender) appenders.nextElement();
                // An appender with no file set is skipped, and the search goes on.
                if (appender instanceof DailyRollingFileAppender
                        && ((DailyRollingFileAppender) appender).getFile() != null)
                {
                    // A relative file is resolved against the working directory before its parent
                    // is taken, so logs/app.log yields the logs folder there.
                    return new File(((DailyRollingFileAppender) appender).getFile()).getAbsoluteFile().getParent();
                }
            }
        }
        return null;
    }
}
