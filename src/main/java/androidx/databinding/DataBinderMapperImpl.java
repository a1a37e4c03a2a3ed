package androidx.databinding;

/**
 * What the data binding compiler generates for the app: merges the app's mapper, which adds the
 * baseAdapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this mapper added here, the app's generated binding classes could not be looked up.
    addMapper(new com.rp.audioearbudtest.equalizer.kk.DataBinderMapperImpl());
  }
}
