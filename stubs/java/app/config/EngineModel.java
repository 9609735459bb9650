// Stand-in for the Tencent cloud speech SDK's EngineModel: the engine type name of a model.
package app.config;

public enum EngineModel {
    EngineModelType16K("16k_zh");

    private final String type;

    EngineModel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
