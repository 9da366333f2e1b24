/*
 * The catalogue of punishment templates the network defines (reason, kind and length chosen by
 * id), and punishing a player with one.
 */
package net.torvaren.api.moderation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Punishment templates.
 */
public interface PunishmentTemplates {

    /**
     * A template.
     *
     * @param id   its id
     * @param name its display name
     * @param icon the material shown in menus
     */
    record Template(String id, String name, String icon) {
    }

    /**
     * @return every template, in catalogue order
     */
    List<Template> templates();

    /**
     * @param id a template id
     * @return the template
     */
    default Optional<Template> template(String id) {
        return templates().stream().filter(template -> template.id().equals(id)).findFirst();
    }

    /**
     * Punish a player with a template.
     *
     * @param staff    who punishes
     * @param target   the player
     * @param template the template id
     * @return whether the punishment was issued
     */
    CompletableFuture<Boolean> apply(UUID staff, UUID target, String template);
}
