package net.dravevan.common.ui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.interceptor.OwnEventIgnoringInterceptor;

import org.junit.jupiter.api.Test;

class AbstractBaseViewTest {

    static class TestUser implements User<TestUser> {
        private static final long serialVersionUID = 1L;
        private final String session;

        TestUser(String session) {
            this.session = session;
        }

        @Override
        public void update() {
        }

        @Override
        public String getUsername() {
            return "admin";
        }

        @Override
        public TestUser copy() {
            return new TestUser(session);
        }

        @Override
        public Collection<String> getPrincipals() {
            return Collections.singleton("admin");
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof TestUser && Objects.equals(session, ((TestUser) other).session);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(session);
        }
    }

    static class DeviceChanged extends AbstractBaseEvent<TestUser> {
        private static final long serialVersionUID = 1L;
    }

    static class ZoneChanged extends AbstractBaseEvent<TestUser> {
        private static final long serialVersionUID = 1L;
    }

    static class DeviceWidget implements EventListener<DeviceChanged> {
        private static final long serialVersionUID = 1L;
        final List<DeviceChanged> received = new ArrayList<>();

        @Override
        public void onEvent(DeviceChanged event) {
            received.add(event);
        }
    }

    static class AnyEventWidget implements EventListener<AbstractBaseEvent<TestUser>> {
        private static final long serialVersionUID = 1L;
        final List<AbstractBaseEvent<TestUser>> received = new ArrayList<>();

        @Override
        public void onEvent(AbstractBaseEvent<TestUser> event) {
            received.add(event);
        }
    }

    private final AbstractBaseView<TestUser> view = new AbstractBaseView<TestUser>() {
        private static final long serialVersionUID = 1L;

        @Override
        public String getViewName() {
            return "test";
        }
    };

    @Test
    void viewHandsEachEventOnlyToTheWidgetsThatTakeItsType() {
        DeviceWidget deviceWidget = new DeviceWidget();
        AnyEventWidget anyEventWidget = new AnyEventWidget();
        view.getEventListenersRegister().addEventListener(deviceWidget);
        view.addEventListener(anyEventWidget);

        DeviceChanged deviceChanged = new DeviceChanged();
        ZoneChanged zoneChanged = new ZoneChanged();
        view.onEvent(deviceChanged);
        view.onEvent(zoneChanged);

        assertEquals(Collections.singletonList(deviceChanged), deviceWidget.received);
        assertEquals(List.of(deviceChanged, zoneChanged), anyEventWidget.received);

        view.getEventListenersRegister().removeEventListener(deviceWidget);
        view.onEvent(new DeviceChanged());
        assertEquals(1, deviceWidget.received.size());
        assertEquals(3, anyEventWidget.received.size());
    }

    @Test
    void aSessionSkipsTheEventsOfItsOwnUserUnlessTheEventIgnoresUserInfo() {
        OwnEventIgnoringInterceptor interceptor = new OwnEventIgnoringInterceptor(new TestUser("tab-1"));

        assertTrue(interceptor.intercept(new DeviceChanged().withUserInfo(new TestUser("tab-1"))));
        assertFalse(interceptor.intercept(new DeviceChanged().withUserInfo(new TestUser("tab-2"))));
        assertFalse(interceptor.intercept(new DeviceChanged()));

        DeviceChanged ignoringUserInfo = new DeviceChanged();
        ignoringUserInfo.withUserInfo(new TestUser("tab-1"));
        ignoringUserInfo.setIgnoreUserInfo(true);
        assertFalse(interceptor.intercept(ignoringUserInfo));
    }
}
