package unnamed;

// Called before a notification channel is made; on the API levels the app runs on nothing needs preparing.
public class NotificationSetup {
    public static void prepare() {
    }
}
