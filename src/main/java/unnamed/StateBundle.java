package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

// The main screen's state, kept across its re-creation.
public class StateBundle extends ViewModel {
    // the connection is switched on
    public final MutableLiveData<Boolean> running = new MutableLiveData<>(false);
}
