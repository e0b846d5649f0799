package velriro.com.clh_channel.service;

// Lets a client start MainService with an action of its choice through GoService.
interface IGoInterface {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    void goService(String action);
}
