// Mview's shared constants.
public interface MviewDef {
}
