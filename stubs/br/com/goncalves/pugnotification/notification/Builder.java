// Stand-in for PugNotification (br.com.goncalves:pugnotification): not served here; the app only declares a field of this type.
package br.com.goncalves.pugnotification.notification;

public class Builder {
}
