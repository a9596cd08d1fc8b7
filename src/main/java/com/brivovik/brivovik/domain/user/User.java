/*
 * Realm-persisted user profile holding a name, sex, age, height, weight, a meal count, a serial
 * number, a profile picture path, and creation and modification dates. Sex is kept as an integer
 * code and converted through UserSex, whose package-private methods are reachable because both
 * types share this package. Makeup and SkinMoisture carry userId as a plain Long, so they tie to a
 * user only by matching that value.
 */
package com.brivovik.brivovik.domain.user;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

// Represents a user entity
public class User extends RealmObject {
    /**
     * Realm treats userId as the unique key identifying each User object.
     */
    @PrimaryKey
    private Long userId;

    private String name;
    private Integer sex; // Remark UserSex codes
    private Integer age;
    private Integer height;
    private Integer weight;
    private Integer mealCounts;

    private Date createAt;
    private Date modifiedAt;

    private String SerialNumber;

    private String profilePicturePath;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Decodes the stored code, where 1 gives MALE and any other code reads as FEMALE. An unset sex
     * unboxes null and throws NullPointerException.
     */
    public UserSex getSex() {
        return UserSex.valueOf(sex);
    }

    public void setSex(UserSex userSex) {
        this.sex = userSex.getDbCode();
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getHeight(){
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getMealCounts() {
        return mealCounts;
    }

    public void setMealCounts(Integer mealCounts) {
        this.mealCounts = mealCounts;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    /**
     * The parameter differs from the capitalized field name, so the bare assignment writes the
     * field.
     */
    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getProfilePicturePath() {
        return profilePicturePath;
    }

    public void setProfilePicturePath(String profilePicturePath) {
        this.profilePicturePath = profilePicturePath;
    }

    @Override
    public String toString() {
        // Sex is printed as its raw code, not as a UserSex name.
        return "User{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", weight=" + weight +
                ", mealCounts=" + mealCounts +
                ", createAt=" + createAt +
                ", modifiedAt=" + modifiedAt +
                ", SerialNumber='" + SerialNumber + '\'' +
                ", profilePicturePath='" + profilePicturePath + '\'' +
                '}';
    }
}
