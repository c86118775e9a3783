package net.dravevan.core.util;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Thread pool running Core jobs; its own type keeps it apart from the other executors of the
 * application context.
 */
public class JobThreadPoolTaskExecutor extends ThreadPoolTaskExecutor {

    private static final long serialVersionUID = 1L;
}
