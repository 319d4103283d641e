package hash;

/** String → String 的简单 hashCode 哈希器 */
public class HashStringHasher implements StringHasher {
    @Override
    public String hash(String value) {
        return String.valueOf(value.hashCode());
    }
}
