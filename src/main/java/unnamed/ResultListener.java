/*
 * Callback that receives a result state and an integer reason.
 */
package unnamed;

public interface ResultListener{
   void onResult(ResultState state, int reason);
}
