/*
 * Starts a SchedulerConfiguration context with a mocked JPA transaction manager and follows one
 * cron job through its life. Scheduling returns a key named after the schedule, the job fires, a
 * repeat is refused, and unscheduling empties the job list. SchedulingEvents collects each
 * scheduling event the context publishes, so the test can assert that the scheduled and
 * unscheduled events arrive in that order.
 */
package software.pritanor.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.event.EventListener;
import org.springframework.orm.jpa.JpaTransactionManager;

import software.pritanor.scheduler.event.AbstractJobSchedulingEvent;
import software.pritanor.scheduler.event.JobScheduledEvent;
import software.pritanor.scheduler.event.JobUnScheduledEvent;

class SchedulerTest {

    /**
     * Static because Quartz creates job instances itself, so the job cannot be handed a latch. A
     * count of one lets the test wait for the first firing; the latch is never reset, so it stays
     * at zero after that.
     */
    private static final CountDownLatch FIRED = new CountDownLatch(1);

    private final ApplicationContextRunner contextRunner = new ApplicationContextRunner()
            .withUserConfiguration(SchedulerConfiguration.class)
            .withBean(JpaTransactionManager.class, () -> mock(JpaTransactionManager.class))
            .withBean(SchedulingEvents.class)
            .withPropertyValues("dravevan.server.scheduler.pool-size=2");

    @Test
    void jobScheduledWithAScheduleFiresAndIsUnscheduled() {
        contextRunner.run(context -> {
            final Scheduler scheduler = context.getBean(Scheduler.class);
            // This cron expression fires every second, so the ten second wait below leaves room
            // for several firings.
            final ScheduleEntity schedule = new ScheduleEntity("* * * * * ?", "Every second");
            schedule.setId(1L);

            final JobKey jobKey = scheduler.scheduleJob("DISC_BACKUP", CountingJob.class, schedule);

            assertNotNull(jobKey);
            assertEquals("Every second", jobKey.getName());
            assertTrue(FIRED.await(10, TimeUnit.SECONDS), "the scheduled job did not fire");
            assertEquals("Cron", scheduler.getScheduledJobs().get(0).getTriggerType());
            // the same schedule in the same group is scheduled only once
            assertNull(scheduler.scheduleJob("DISC_BACKUP", CountingJob.class, schedule));

            scheduler.unscheduleJob("DISC_BACKUP", schedule);

            assertTrue(scheduler.getScheduledJobs().isEmpty());
            final List<AbstractJobSchedulingEvent> events = context.getBean(SchedulingEvents.class).events;
            // Only two events arrive because the refused repeat publishes none.
            assertEquals(2, events.size());
            assertTrue(events.get(0) instanceof JobScheduledEvent);
            assertTrue(events.get(1) instanceof JobUnScheduledEvent);
        });
    }

    /**
     * Public and static with an implicit no-argument constructor, so Quartz can create it by
     * reflection on each firing.
     */
    public static class CountingJob extends AbstractJob {

        @Override
        protected void executeJob(final JobExecutionContext context) {
            FIRED.countDown();
        }
    }

    static class SchedulingEvents {

        /**
         * A copy-on-write list, because events may be added on scheduler threads while the test
         * thread reads the list.
         */
        private final List<AbstractJobSchedulingEvent> events = new CopyOnWriteArrayList<>();

        @EventListener
        void on(final AbstractJobSchedulingEvent event) {
            events.add(event);
        }
    }
}
