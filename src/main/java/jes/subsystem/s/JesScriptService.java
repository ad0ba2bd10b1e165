package jes.subsystem.s;

import org.springframework.stereotype.Service;

/**
 * The platform's SQL script runner. InstChangeInformService autowires it; this module calls none
 * of its members.
 */
@Service
public class JesScriptService {
}
