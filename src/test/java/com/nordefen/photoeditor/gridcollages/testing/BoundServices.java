package com.nordefen.photoeditor.gridcollages.testing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.nordefen.photoeditor.gridcollages.main.service.helper.NotificationController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of bindService: Robolectric creates no service on a bind, so a test creates the
 * app's service here and hands its binder to every bindService for it, as Android would, and
 * destroys it at the end (unbindAll), as Android does when the process ends.
 */
public final class BoundServices {
    private static final List<ServiceController<?>> running = new ArrayList<>();

    private BoundServices() {
    }

    public static <T extends Service> T bind(Class<T> serviceClass) throws Exception {
        // NotificationController keeps the first service of the process; each test is a new one.
        Field controller = NotificationController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(serviceClass).create();
        running.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.get().onBind(new Intent(app, serviceClass)));
        return service.get();
    }

    public static void unbindAll() {
        for (ServiceController<?> service : running) {
            service.destroy();
        }
        running.clear();
    }
}
