package androidx.databinding;

/**
 * What the data binding compiler generates for the app; it has no binding adapters of its own.
 */
public interface DataBindingComponent {
}
