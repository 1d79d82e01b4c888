package androidx.databinding;

/** The app's binding-adapter component, as the data-binding generator makes it: the app has no binding adapters. */
public interface DataBindingComponent {
}
