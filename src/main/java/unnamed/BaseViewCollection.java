package unnamed;

import java.util.Collection;

public abstract class BaseViewCollection extends CollectionBase implements Collection {
   /**
    * Transient, so serialization leaves it out and it is null after deserialization.
    */
   public transient CollectionView view;
}
