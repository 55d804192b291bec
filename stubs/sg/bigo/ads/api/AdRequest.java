// Stand-in for the Bigo Ads SDK's ad request (slot id and the user's targeting values; -1 is unknown).
package sg.bigo.ads.api;

public abstract class AdRequest {
    final String slotId;
    final int age;
    final int gender;
    final long activatedTime;

    AdRequest(Builder<?, ?> builder) {
        this.slotId = builder.slotId;
        this.age = builder.age;
        this.gender = builder.gender;
        this.activatedTime = builder.activatedTime;
    }

    public abstract static class Builder<B extends Builder<B, R>, R extends AdRequest> {
        private String slotId;
        private int age = -1;
        private int gender = -1;
        private long activatedTime = -1;

        abstract B self();

        public abstract R build();

        public B withSlotId(String slotId) {
            this.slotId = slotId;
            return self();
        }

        public B withAge(int age) {
            this.age = age;
            return self();
        }

        public B withGender(int gender) {
            this.gender = gender;
            return self();
        }

        public B withActivatedTime(long activatedTime) {
            this.activatedTime = activatedTime;
            return self();
        }
    }
}
