/*
 * Handler on the main looper that holds its service only weakly, so the handler does not keep the
 * service from being collected.
 */
package handler

import android.app.Service
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference

class ServiceHandler(service: Service) : Handler(Looper.getMainLooper()) {

    var serviceRef: WeakReference<Service> = WeakReference (service)
}
