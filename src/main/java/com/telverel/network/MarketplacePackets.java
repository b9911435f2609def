/*
 * Server-side handlers for a player-run marketplace shop block whose listings point at items
 * stored in a warehouse storage API. Each client-to-server packet handler first reads its fields
 * from the buffer, then queues the work. The queued work looks up the player and the shop block
 * entity at the sent position and checks ownership before it creates, removes, refills or buys
 * listings. A listing ties one of 64 shop slots to a warehouse tab and slot; that slot is locked
 * while listed and unlocked when the listing is cleared or sold. After a change,
 * sendUpdateMarketplaceWarehouse pushes the open menu's tab names, locked slots and items back to
 * the player.
 */
package com.telverel.network;

import com.telverel.TelveRelMod;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MarketplacePackets {
    /**
     * Channel ids for the packets: the first five get server receivers in register, and the last
     * is only sent to the client by sendUpdateMarketplaceWarehouse.
     */
    public static final ResourceLocation SET_SHOP_LISTING = new ResourceLocation(TelveRelMod.MOD_ID, "set_shop_listing");
    public static final ResourceLocation REMOVE_SHOP_LISTING = new ResourceLocation(TelveRelMod.MOD_ID, "remove_shop_listing");
    public static final ResourceLocation TOGGLE_AUTO_REFILL = new ResourceLocation(TelveRelMod.MOD_ID, "toggle_auto_refill");
    public static final ResourceLocation CUSTOMER_BUY = new ResourceLocation(TelveRelMod.MOD_ID, "customer_buy");
    public static final ResourceLocation CHANGE_MARKETPLACE_TAB = new ResourceLocation(TelveRelMod.MOD_ID, "change_marketplace_tab");
    public static final ResourceLocation UPDATE_MARKETPLACE_WAREHOUSE = new ResourceLocation(TelveRelMod.MOD_ID, "update_marketplace_warehouse");

    /**
     * Registers every client-to-server receiver; a packet that arrives before this has run has no
     * handler.
     */
    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), SET_SHOP_LISTING, (buf, context) -> {
            // Fields are read in a fixed order (position, shop slot, tab, slot index, price,
            // currency, source flag), so the client must write them in exactly this order.
            BlockPos pos = buf.m_130135_();
            int shopSlot = buf.readInt();
            int tab = buf.readInt();
            int slotIdx = buf.readInt();
            long price = buf.readLong();
            String currency = buf.m_130277_();
            boolean isFromInventory = buf.readBoolean();
            
            // Every field is read into a local before queuing, so the deferred task works only on
            // those values and not on the buffer.
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                if (blockEntity instanceof MarketplaceShopBlockEntity be) {
                    // Only the player whose UUID matches the shop owner may change listings;
                    // anyone else gets a message and nothing changes.
                    if (!player.m_20148_().equals(be.getOwnerUuid())) {
                        player.m_213846_(Component.m_237115_("telverel.msg.only_owner_manage"));
                        return;
                    }
                    if (price <= 0) {
                        player.m_213846_(Component.m_237115_("telverel.msg.price_positive"));
                        return;
                    }
                    
                    // Slots per warehouse tab: for example, 9 columns and 6 rows give 54, which
                    // bounds the warehouse slot index and the empty-slot scan below.
                    int totalWarehouseSlots = ModConfig.get().columns * ModConfig.get().rows;
                    // The shop has 64 listing slots, 0 to 63; an index outside that range is
                    // dropped without any message.
                    if (shopSlot < 0 || shopSlot >= 64) {
                        return;
                    }
                    // The tab must be below the owner's unlocked tab count: with 3 unlocked tabs,
                    // only tabs 0, 1 and 2 pass.
                    if (tab < 0 || tab >= DatabaseManager.getUnlockedTabs(player.m_20148_())) {
                        return;
                    }
                    // slotIdx means a survival inventory slot when isFromInventory is set, and
                    // otherwise a slot in the chosen warehouse tab, so each case is checked
                    // against its own size.
                    if (isFromInventory) {
                        if (slotIdx < 0 || slotIdx >= player.m_150109_().m_6643_()) {
                            return;
                        }
                    } else if (slotIdx < 0 || slotIdx >= totalWarehouseSlots) {
                        return;
                    }
                    
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    int targetSlotIdx = slotIdx;
                    
                    if (isFromInventory) {
                        // Find an empty slot in the given warehouse tab
                        int firstEmpty = -1;
                        // Takes the lowest empty slot of the chosen tab; firstEmpty stays -1 only
                        // when every slot of that tab is occupied.
                        for (int s = 0; s < totalWarehouseSlots; s++) {
                            if (whApi.getItemInSlot(player.m_20148_(), tab, s).m_41619_()) {
                                firstEmpty = s;
                                break;
                            }
                        }
                        
                        if (firstEmpty == -1) {
                            player.m_213846_(Component.m_237115_("telverel.msg.warehouse_full"));
                            return;
                        }
                        
                        // Transfer from survival inventory to this warehouse slot
                        ItemStack invStack = player.m_150109_().m_8020_(slotIdx);
                        // This emptiness check comes after the warehouse scan, so a full warehouse
                        // is reported even when the inventory slot is also empty.
                        if (invStack.m_41619_()) {
                            player.m_213846_(Component.m_237115_("telverel.msg.inventory_empty"));
                            return;
                        }
                        
                        // The copy goes into the warehouse before the inventory slot is cleared,
                        // so the item moves instead of being duplicated; from here on
                        // targetSlotIdx points at its new warehouse slot.
                        whApi.setItemInSlot(player.m_20148_(), tab, firstEmpty, invStack.m_41777_());
                        player.m_150109_().m_6836_(slotIdx, ItemStack.f_41583_);
                        targetSlotIdx = firstEmpty;
                    }
                    
                    // The stack is read back from the warehouse so that the listing caches what
                    // the warehouse actually holds; a slot that is already locked belongs to
                    // another listing and is refused.
                    ItemStack stack = whApi.getItemInSlot(player.m_20148_(), tab, targetSlotIdx);
                    if (stack.m_41619_() || whApi.isSlotLocked(player.m_20148_(), tab, targetSlotIdx)) {
                        player.m_213846_(Component.m_237115_("telverel.msg.item_empty_locked"));
                        return;
                    }
                    
                    // Count shop active listings
                    int activeCount = 0;
                    // Counts active listings across all 64 slots, whatever their tab.
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }
                    int maxListings = ModConfig.get().maxMarketplaceListingsPerShop;
                    // Replacing an already active slot is allowed at the cap because the count
                    // does not grow: with a cap of 10 and 10 active, relisting slot 3 passes, but
                    // a new slot is refused.
                    if (activeCount >= maxListings && !be.isSlotActive(shopSlot)) {
                        player.m_213846_(Component.m_237110_("telverel.msg.shop_listings_cap", activeCount, maxListings));
                        return;
                    }
                    
                    // A listing this one replaces gives its warehouse slot back first.
                    if (be.isSlotActive(shopSlot)) whApi.unlockSlot(player.m_20148_(), be.getSlotTab(shopSlot), be.getSlotIndex(shopSlot));
                    // Lock slot and set shop listing
                    String lockReason = "Shop Listing " + (shopSlot + 1);
                    // The slot is locked before the listing is stored. The reason text counts from
                    // 1, so shop slot 0 is locked as "Shop Listing 1".
                    whApi.lockSlot(player.m_20148_(), tab, targetSlotIdx, lockReason);
                    // The stored stack is the cached snapshot of the listing; buyers later compare
                    // the owner's current count with its count.
                    be.setListing(shopSlot, true, tab, targetSlotIdx, price, currency, stack);
                    
                    player.m_213846_(Component.m_237110_("telverel.msg.list_success", stack.m_41786_(), price, currency));
                    
                    // Refresh menu to send updated locked info; an inventory stack moved into the
                    // warehouse also goes into the open tab, or the menu would save its old copy over it
                    if (player.f_36096_ instanceof MarketplaceShopMenu menu) {
                        if (menu.activeTab == tab) menu.warehouseContainer.m_6836_(targetSlotIdx, stack);
                        sendUpdateMarketplaceWarehouse(player, menu);
                    }
                }
            });
        });

        // Removal carries only the shop position and the shop slot index.
        NetworkManager.registerReceiver(NetworkManager.c2s(), REMOVE_SHOP_LISTING, (buf, context) -> {
            BlockPos pos = buf.m_130135_();
            int shopSlot = buf.readInt();
            
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                if (blockEntity instanceof MarketplaceShopBlockEntity be) {
                    if (!player.m_20148_().equals(be.getOwnerUuid())) {
                        player.m_213846_(Component.m_237115_("telverel.msg.only_owner_manage"));
                        return;
                    }
                    if (shopSlot < 0 || shopSlot >= 64) {
                        return;
                    }
                    // An inactive slot makes this a no-op with no message. Tab and index are read
                    // before clearListing so that the unlock targets the slot the listing held.
                    if (be.isSlotActive(shopSlot)) {
                        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                        int tab = be.getSlotTab(shopSlot);
                        int slotIdx = be.getSlotIndex(shopSlot);
                        
                        whApi.unlockSlot(player.m_20148_(), tab, slotIdx);
                        be.clearListing(shopSlot);
                        
                        player.m_213846_(Component.m_237115_("telverel.msg.remove_listing_success"));
                        
                        if (player.f_36096_ instanceof MarketplaceShopMenu menu) {
                            sendUpdateMarketplaceWarehouse(player, menu);
                        }
                    }
                }
            });
        });

        // Sets the shop's auto-refill flag; after a sale, that flag makes the buy handler relist
        // sold slots from the owner's warehouse.
        NetworkManager.registerReceiver(NetworkManager.c2s(), TOGGLE_AUTO_REFILL, (buf, context) -> {
            BlockPos pos = buf.m_130135_();
            boolean autoRefill = buf.readBoolean();
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                if (blockEntity instanceof MarketplaceShopBlockEntity be) {
                    if (!player.m_20148_().equals(be.getOwnerUuid())) {
                        player.m_213846_(Component.m_237115_("telverel.msg.only_owner_autorefill"));
                        return;
                    }
                    // Beyond ownership, nothing else is checked: the flag is applied exactly as
                    // the client sent it.
                    be.setAutoRefill(autoRefill);
                    player.m_213846_(Component.m_237115_(autoRefill ? "telverel.msg.autorefill_on" : "telverel.msg.autorefill_off"));
                }
            });
        });

        // The buy packet names a shop slot. That slot is used only in browse mode; bundle mode
        // ignores it and buys every active listing.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CUSTOMER_BUY, (buf, context) -> {
            BlockPos pos = buf.m_130135_();
            int shopSlot = buf.readInt();
            
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                if (blockEntity instanceof MarketplaceShopBlockEntity be) {
                    // The owner is refused here, so seller and buyer are always different players
                    // in the code below.
                    if (player.m_20148_().equals(be.getOwnerUuid())) {
                        player.m_213846_(Component.m_237115_("telverel.msg.cannot_buy_self"));
                        return;
                    }
                    
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    UUID ownerUuid = be.getOwnerUuid();

                    // Browse mode sells the one listing named by shopSlot at its own price and
                    // currency, then returns early; otherwise the bundle path further down runs.
                    if (be.isBrowseMode()) {
                        // Browse mode: buy a single listing
                        if (shopSlot < 0 || shopSlot >= 64 || !be.isSlotActive(shopSlot)) {
                            player.m_213846_(Component.m_237115_("telverel.msg.no_listings"));
                            return;
                        }
                        int tab = be.getSlotTab(shopSlot);
                        int slotIdx = be.getSlotIndex(shopSlot);
                        ItemStack ownerStack = whApi.getItemInSlot(ownerUuid, tab, slotIdx);
                        ItemStack cachedStack = be.getSlotCachedStack(shopSlot);
                        
                        // The owner's warehouse slot must still hold at least the listed count:
                        // with 16 listed and only 10 left in the slot, the sale stops as out of
                        // stock.
                        if (ownerStack.m_41619_() || ownerStack.m_41613_() < cachedStack.m_41613_()) {
                            player.m_213846_(Component.m_237115_("telverel.msg.out_of_stock"));
                            return;
                        }
                        
                        long price = be.getSlotPrice(shopSlot);
                        String currency = be.getSlotCurrency(shopSlot);
                        
                        // Check customer fund balance
                        long customerBalance = whApi.countCurrency(player.m_20148_(), currency);
                        // This balance check is only a precheck; the result of spendCurrency is
                        // checked again before any item moves.
                        if (customerBalance < price) {
                            player.m_213846_(Component.m_237110_("telverel.msg.insufficient_funds", price, currency));
                            return;
                        }
                        
                        // Check inventory space
                        ItemStack boughtStack = ownerStack.m_41777_();
                        // The bought stack copies the owner's current stack but takes its count
                        // from the listing, not from how much the owner holds.
                        boughtStack.m_41764_(cachedStack.m_41613_());
                        
                        int countToFit = boughtStack.m_41613_();
                        // Estimates room in the first 36 inventory slots. An empty slot takes a
                        // full stack's worth, and a matching stack takes its free room. Buying 20
                        // with a max of 64: an empty slot gives 20-64=-44 and stops, while a stack
                        // of 50 gives 20-14=6 still left over.
                        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                            if (i < 36) {
                                ItemStack invStack = player.m_150109_().m_8020_(i);
                                if (invStack.m_41619_()) {
                                    countToFit -= boughtStack.m_41741_();
                                } else if (ItemStack.m_150942_(invStack, boughtStack)) {
                                    countToFit -= (invStack.m_41741_() - invStack.m_41613_());
                                }
                                if (countToFit <= 0) {
                                    break;
                                }
                            }
                        }
                        // If inventory full, check if they have empty warehouse slots
                        if (countToFit > 0) {
                            // When the inventory cannot take everything, a single empty slot in
                            // any unlocked warehouse tab is enough to go ahead, since the overflow
                            // is deposited there.
                            boolean hasWarehouseSlot = false;
                            int columns = ModConfig.get().columns;
                            int rows = ModConfig.get().rows;
                            int totalSlots = columns * rows;
                            int unlockedTabs = DatabaseManager.getUnlockedTabs(player.m_20148_());
                            for (int t = 0; t < unlockedTabs; t++) {
                                // Warehouse contents for this check are read per tab straight from
                                // DatabaseManager, sized to the slots of one tab.
                                NonNullList<ItemStack> items = DatabaseManager.getItems(player.m_20148_(), t, totalSlots);
                                for (int s = 0; s < totalSlots; s++) {
                                    if (items.get(s).m_41619_()) {
                                        hasWarehouseSlot = true;
                                        break;
                                    }
                                }
                                if (hasWarehouseSlot) break;
                            }
                            if (!hasWarehouseSlot) {
                                player.m_213846_(Component.m_237115_("telverel.msg.no_space"));
                                return;
                            }
                        }
                        
                        // Process transaction
                        if (!whApi.spendCurrency(player.m_20148_(), currency, price)) {
                            // A false result from spendCurrency stops the sale before the seller
                            // is paid or any item or lock changes.
                            player.m_213846_(Component.m_237115_("telverel.msg.payment_fail"));
                            return;
                        }
                        
                        // Pay the seller
                        whApi.giveCurrency(ownerUuid, currency, price);
                        
                        // Deliver items to the customer's inventory, overflow goes to the warehouse
                        ItemStack remainder = boughtStack.m_41777_();
                        // add takes what fits and answers true when it took any, so a partly delivered
                        // stack still leaves a remainder for the warehouse.
                        player.m_150109_().m_36054_(remainder);
                        // Whatever count the inventory did not take is deposited into the
                        // customer's warehouse.
                        if (!remainder.m_41619_()) {
                            whApi.depositItemToWarehouse(player, remainder);
                        }
                        
                        // Reduce owner item and unlock
                        ItemStack newOwnerStack = ownerStack.m_41777_();
                        // The owner's copy shrinks by the listed count: 40 held with 16 listed
                        // leaves 24 written back, and 16 held leaves 0.
                        newOwnerStack.m_41774_(cachedStack.m_41613_());
                        whApi.setItemInSlot(ownerUuid, tab, slotIdx, newOwnerStack);
                        // The slot is unlocked and the listing cleared, so the owner's slot is
                        // free to move or relist.
                        whApi.unlockSlot(ownerUuid, tab, slotIdx);
                        be.clearListing(shopSlot);
                        
                        // The summary is the display name plus count, for example "Iron Ingot
                        // x16", and the same text is shared by the buyer and owner messages.
                        String itemsText = boughtStack.m_41786_().getString() + " x" + boughtStack.m_41613_();
                        player.m_213846_(Component.m_237110_("telverel.msg.buy_bundle_success", itemsText, price, currency));
                        
                        // The owner is found through the server's player list and is only messaged
                        // when online.
                        ServerPlayer ownerPlayer = player.m_9236_().m_7654_().m_6846_().m_11259_(ownerUuid);
                        if (ownerPlayer != null) {
                            ownerPlayer.m_213846_(Component.m_237110_("telverel.msg.owner_bundle_sold", player.m_6302_(), itemsText, price, currency));
                        }
                        
                        if (be.isAutoRefill()) {
                            // The bought stack is the refill template, so auto-refill relists the
                            // same shop slot with the same count, price and currency.
                            attemptAutoRefill(be, shopSlot, ownerUuid, boughtStack, price, currency);
                        }
                        return;
                    }

                    // Bundle Mode: check all active listings
                    int activeCount = 0;
                    // Counts active listings; in bundle mode, this count is the number of stacks
                    // to deliver.
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }
                    if (activeCount == 0) {
                        player.m_213846_(Component.m_237115_("telverel.msg.no_listings"));
                        return;
                    }

                    // The bundle costs the price of the first shop slot
                    long price = be.getSlotPrice(0);
                    // Price and currency both come from shop slot 0, so funds are checked and
                    // spent in that single currency whatever the other listings use.
                    String currency = be.getSlotCurrency(0);
                    
                    // Check customer funds
                    long customerBalance = whApi.countCurrency(player.m_20148_(), currency);
                    if (customerBalance < price) {
                        player.m_213846_(Component.m_237110_("telverel.msg.insufficient_funds", price, currency));
                        return;
                    }
                    
                    // Check if owner stock is complete
                    for (int i = 0; i < 64; i++) {
                        // Every active listing must still be fully in stock before any money
                        // moves; one short listing cancels the whole bundle.
                        if (be.isSlotActive(i)) {
                            int tab = be.getSlotTab(i);
                            int slotIdx = be.getSlotIndex(i);
                            ItemStack ownerStack = whApi.getItemInSlot(ownerUuid, tab, slotIdx);
                            ItemStack cachedStack = be.getSlotCachedStack(i);
                            if (ownerStack.m_41619_() || ownerStack.m_41613_() < cachedStack.m_41613_()) {
                                player.m_213846_(Component.m_237115_("telverel.msg.out_of_stock"));
                                return;
                            }
                        }
                    }
                    
                    // Check if player has one empty warehouse slot per listing
                    int columns = ModConfig.get().columns;
                    int rows = ModConfig.get().rows;
                    int totalSlots = columns * rows;
                    int unlockedTabs = DatabaseManager.getUnlockedTabs(player.m_20148_());
                    // Counts every empty slot across the customer's unlocked tabs; each listing
                    // needs one, so 5 listings need 5 empty slots.
                    int emptySlots = 0;
                    for (int t = 0; t < unlockedTabs; t++) {
                        NonNullList<ItemStack> items = DatabaseManager.getItems(player.m_20148_(), t, totalSlots);
                        for (int s = 0; s < totalSlots; s++) {
                            if (items.get(s).m_41619_()) {
                                emptySlots++;
                            }
                        }
                    }
                    if (emptySlots < activeCount) {
                        player.m_213846_(Component.m_237110_("telverel.msg.warehouse_full_space", activeCount));
                        return;
                    }
                    
                    // Transaction logic
                    if (!whApi.spendCurrency(player.m_20148_(), currency, price)) {
                        player.m_213846_(Component.m_237115_("telverel.msg.payment_fail"));
                        return;
                    }
                    
                    // The seller is paid once, with the bundle price of slot 0.
                    whApi.giveCurrency(ownerUuid, currency, price);
                    
                    // Store current listed items and prices BEFORE clearing for auto-refill
                    ItemStack[] originalBought = new ItemStack[64];
                    // Snapshot arrays indexed by shop slot keep each listing's stack, raw price
                    // and raw currency before clearListing wipes them; inactive slots stay null,
                    // and the refill loop skips them.
                    long[] originalPrices = new long[64];
                    String[] originalCurrencies = new String[64];
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            originalBought[i] = be.getSlotCachedStack(i).m_41777_();
                            originalPrices[i] = be.getRawSlotPrice(i);
                            originalCurrencies[i] = be.getRawSlotCurrency(i);
                        }
                    }
                    
                    // Deliver items and unlock slots
                    List<ItemStack> boughtStacks = new ArrayList<>();
                    // A second pass over the same slots delivers the goods. Every bought stack
                    // goes straight to the customer's warehouse, which is why empty warehouse
                    // slots were counted above.
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            int tab = be.getSlotTab(i);
                            int slotIdx = be.getSlotIndex(i);
                            ItemStack ownerStack = whApi.getItemInSlot(ownerUuid, tab, slotIdx);
                            ItemStack cachedStack = be.getSlotCachedStack(i);
                            
                            ItemStack boughtStack = ownerStack.m_41777_();
                            boughtStack.m_41764_(cachedStack.m_41613_());
                            
                            // Give item to the customer's warehouse
                            whApi.depositItemToWarehouse(player, boughtStack);
                            boughtStacks.add(boughtStack);
                            
                            // Reduce owner item and unlock
                            ItemStack newOwnerStack = ownerStack.m_41777_();
                            newOwnerStack.m_41774_(cachedStack.m_41613_());
                            // In this path the owner's slot is updated and unlocked through
                            // DatabaseManager directly, while browse mode goes through the
                            // warehouse API.
                            DatabaseManager.setItemInSlot(ownerUuid, tab, slotIdx, newOwnerStack);
                            DatabaseManager.unlockSlot(ownerUuid, tab, slotIdx);
                            be.clearListing(i);
                        }
                    }
                    
                    // Joins the bought stacks with ", ", giving for example "Apple x3, Bread x5".
                    StringBuilder itemsList = new StringBuilder();
                    for (int i = 0; i < boughtStacks.size(); i++) {
                        if (i > 0) itemsList.append(", ");
                        itemsList.append(boughtStacks.get(i).m_41786_().getString()).append(" x").append(boughtStacks.get(i).m_41613_());
                    }
                    
                    player.m_213846_(Component.m_237110_("telverel.msg.buy_bundle_success", itemsList, price, currency));
                    
                    ServerPlayer ownerPlayer = player.m_9236_().m_7654_().m_6846_().m_11259_(ownerUuid);
                    if (ownerPlayer != null) {
                        ownerPlayer.m_213846_(Component.m_237110_("telverel.msg.owner_bundle_sold", player.m_6302_(), itemsList, price, currency));
                    }
                    
                    if (be.isAutoRefill()) {
                        for (int i = 0; i < 64; i++) {
                            // Each formerly active slot is refilled with its own original stack,
                            // price and currency, not with the bundle price; after the loop, the
                            // owner's open menus are synced.
                            if (originalBought[i] != null && !originalBought[i].m_41619_()) {
                                attemptAutoRefill(be, i, ownerUuid, originalBought[i], originalPrices[i], originalCurrencies[i]);
                            }
                        }
                    }
                    
                    // Sync the owner's open menus
                    whApi.syncOpenMenusForPlayer(ownerUuid);
                }
            });
        });

        // Customer/Owner tab switch sync
        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_MARKETPLACE_TAB, (buf, context) -> {
            // Tab switches carry no shop position: they act on whatever MarketplaceShopMenu the
            // player has open, and do nothing otherwise.
            int newTab = buf.readInt();
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof MarketplaceShopMenu menu) {
                    // The menu changes tab on the server first, so the sync packet that follows
                    // reports the new active tab and its items.
                    menu.changeTabOnServer(newTab);
                    sendUpdateMarketplaceWarehouse(player, menu);
                }
            });
        });
    }

    /**
     * Scans the owner's unlocked tabs in order, slot by slot, and relists the shop slot from the
     * first unlocked slot that holds the same item, at least as many items, and passes
     * ItemStack.m_150942_ against the template. If nothing matches, the listing stays cleared.
     */
    private static void attemptAutoRefill(MarketplaceShopBlockEntity be, int shopSlot, UUID ownerUuid, ItemStack matchStack, long price, String currency) {
        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        int unlockedTabs = DatabaseManager.getUnlockedTabs(ownerUuid);
        int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;
        for (int t = 0; t < unlockedTabs; t++) {
            for (int s = 0; s < slotsPerTab; s++) {
                ItemStack candidate = whApi.getItemInSlot(ownerUuid, t, s);
                // Locked slots are skipped, so a slot already backing another listing is never
                // listed twice.
                if (!candidate.m_41619_() && !whApi.isSlotLocked(ownerUuid, t, s) &&
                        BuiltInRegistries.f_257033_.m_7981_(candidate.m_41720_()).equals(BuiltInRegistries.f_257033_.m_7981_(matchStack.m_41720_())) &&
                        candidate.m_41613_() >= matchStack.m_41613_() &&
                        ItemStack.m_150942_(candidate, matchStack)) {
                    // Lock and restock listing!
                    DatabaseManager.lockSlot(ownerUuid, t, s, "Shop Listing " + (shopSlot + 1));
                    ItemStack refillStack = candidate.m_41777_();
                    // The listing caches only the template count: a candidate of 64 with a
                    // template of 16 lists 16, and the warehouse slot keeps all 64.
                    refillStack.m_41764_(matchStack.m_41613_());
                    be.setListing(shopSlot, true, t, s, price, currency, refillStack);
                    
                    // The owner is looked up through the block entity's level, because no player
                    // is passed in; the message goes only to an online owner.
                    ServerPlayer ownerPlayer = be.m_58904_().m_7654_().m_6846_().m_11259_(ownerUuid);
                    if (ownerPlayer != null) {
                        ownerPlayer.m_213846_(Component.m_237110_("telverel.msg.autorefill_listing", refillStack.m_41786_(), refillStack.m_41613_(), shopSlot + 1));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Packet layout: active tab, unlocked tab count, 64 tab names, the locked entry count followed
     * by key/value pairs, the slot count, and then one item per slot; the client must read in this
     * same order.
     */
    public static void sendUpdateMarketplaceWarehouse(ServerPlayer player, MarketplaceShopMenu menu) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(menu.activeTab);
        buf.writeInt(menu.unlockedTabs);
        for (int i = 0; i < 64; i++) {
            String name = menu.tabNames[i];
            // A missing name is written as an empty string, so the reader always sees exactly 64
            // names.
            buf.m_130070_(name != null ? name : "");
        }
        
        // Write locked info
        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        Map<String, String> lockedMap = new HashMap<>();
        // Locked slots are read from the warehouse of the menu's owner, not the viewer's. Keys
        // take the form "tab:slot", such as "2:17", and each value is "Listed".
        for (int tab = 0; tab < menu.unlockedTabs; tab++) {
            for (int slot = 0; slot < menu.totalWarehouseSlots; slot++) {
                if (whApi.isSlotLocked(menu.ownerUuid, tab, slot)) {
                    lockedMap.put(tab + ":" + slot, "Listed");
                }
            }
        }
        // The entry count goes first so that the client knows how many pairs follow; HashMap order
        // is unspecified, but each key carries its own position.
        buf.writeInt(lockedMap.size());
        for (Map.Entry<String, String> entry : lockedMap.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.m_130070_(entry.getValue());
        }
        
        // Items come from the first totalWarehouseSlots entries of the menu's f_38839_ list, which
        // hold the items of the active tab.
        buf.writeInt(menu.totalWarehouseSlots);
        for (int i = 0; i < menu.totalWarehouseSlots; i++) {
            buf.m_130055_(menu.f_38839_.get(i).m_7993_());
        }
        NetworkManager.sendToPlayer(player, UPDATE_MARKETPLACE_WAREHOUSE, buf);
    }
}
