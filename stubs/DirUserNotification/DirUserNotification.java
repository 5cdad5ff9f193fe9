// Stand-in for the call-processing host's notification receiver, which DirUser_2 loads by name
// through LoadComClass: it prints one line for each device-change notification it is sent.
package DirUserNotification;

import java.util.Vector;

public class DirUserNotification {
    public DirUserNotification() {
    }

    public void sendNotification(String userId, Vector devices, Integer notificationType,
                                 Integer messageType) {
        System.out.println("Notification: user " + userId + " devices " + devices + " type "
                           + notificationType + " message " + messageType);
    }
}
