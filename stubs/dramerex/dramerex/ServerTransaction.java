// Stand-in for the ad SDK type ServerTransaction.
package dramerex;

public class ServerTransaction {
}
