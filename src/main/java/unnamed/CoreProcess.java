/*
 * Starts an external command as a child process in the app's files directory, with error output
 * merged into standard output, and stores the handle in the process field. After the start, it
 * launches a coroutine on the default dispatcher that pauses briefly and then blocks until that
 * process exits, leaving the caller free. Exceptions raised while building, starting or launching
 * are caught inside startCore. Only the two null-parameter checks can throw out of the method.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CoreProcess {
  public final String logTag = StringResolver.resolve("", "");

  /**
   * Written by startCore and read again by the waiting coroutine after its pause, so a second
   * startCore within that pause makes the earlier waiter wait on the newer process.
   */
  public Process process;


  public final void startCore(Context context, List command) {
    // These checks run before the try block, so a null context or command throws before anything
    // starts.
    Intrinsics.checkNotNullParameter(context, StringResolver.resolve("", ""));
    Intrinsics.checkNotNullParameter(command, StringResolver.resolve("", ""));
    StringResolver.resolve("", "");
    command.toString();


    try {
      ProcessBuilder processBuilder = new ProcessBuilder(command);
      // With the streams merged, the child writes standard error and standard output to one pipe.
      processBuilder.redirectErrorStream(true);
      // Relative paths in the command resolve against context.getFilesDir(), the working directory
      // set here.
      Process proc = processBuilder.directory(context.getFilesDir()).start();
      Intrinsics.checkNotNullExpressionValue(proc, StringResolver.resolve("", ""));
      process = proc;
      // Each call builds a fresh scope on Dispatchers.getDefault, so the blocking wait below runs
      // on a background pool thread instead of the caller's.
      CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());

      // Waits in the background until the started process exits.
      final class ProcessWaiter extends SuspendLambda implements Function2<Object, Object, Object> {
        /**
         * Coroutine state index. The body never suspends, so 0 is the only state in which
         * invokeSuspend may run.
         */
        public int label;

        public ProcessWaiter(Continuation completion) {
          super(2, completion);
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
          return new ProcessWaiter(completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
          // The sentinel is fetched but unused, because the body finishes in one invokeSuspend
          // call without suspending.
          IntrinsicsKt.getCOROUTINE_SUSPENDED();

          if (this.label != 0) {
            throw new IllegalStateException(StringResolver.resolve("", ""));
          } else {
            // Rethrows if the coroutine was resumed with a failure instead of a value.
            ResultKt.throwOnFailure(result);


            try {
              // Waits 50 ms before reading the process field.
              Thread.sleep(50L);
              StringResolver.resolve("", "");
              StringResolver.resolve("", "");
              final Process proc = process;
              if (proc == null) {
                StringResolver.resolve("", "");
              }

              // waitFor holds a dispatcher thread until the child exits. An interrupt leaves
              // through rethrow.
              proc.waitFor();
              StringResolver.resolve("", "");
              StringResolver.resolve("", "");
            } catch (InterruptedException exception) {
              // Generic erasure lets the checked InterruptedException escape invokeSuspend
              // unchanged, without being wrapped.
              throw rethrow(exception);
            }

            return Unit.INSTANCE;
          }
        }

        public final Object invoke(CoroutineScope scope, Continuation completion) {
          // Builds a fresh instance through create and runs its body at once with Unit as the
          // resume value.
          return ((ProcessWaiter) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public Object invoke(Object scope, Object completion) {
          return this.invoke((CoroutineScope) scope, (Continuation) completion);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          throw (T) thrown;
        }
      }

      ;
      // CoroutineStart.DEFAULT schedules the waiter immediately, and startCore returns without
      // waiting for the process.
      BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProcessWaiter(null));
      StringResolver.resolve("", "");
      final Process running = process;
      if (running == null) {
        StringResolver.resolve("", "");
      }

      running.toString();
    } catch (Exception exception) {
      StringResolver.resolve("", "");
      exception.toString();
    }
  }
}
