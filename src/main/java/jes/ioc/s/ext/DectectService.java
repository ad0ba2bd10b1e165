/*
 * Collects every Spring bean assignable to Dectect, such as the admin and database checks, so
 * callers can run all registered checks without naming them.
 */
package jes.ioc.s.ext;

import java.util.Collection;
import java.util.Map;

import jes.tools.Dectect;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class DectectService
{
    @Autowired
    private ApplicationContext applicationContext;

    public Collection<Dectect> getAllDectectInSpring()
    {
        Map<String, Dectect> beansOfType = applicationContext.getBeansOfType(Dectect.class);
        return beansOfType.values();
    }
}
